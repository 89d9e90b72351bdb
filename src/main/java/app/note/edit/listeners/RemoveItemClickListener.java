/*
 * Removes from the block container the block whose tag matches the clicked view. Any exception
 * from the index lookup or the removal, such as an out-of-range position, is printed and the click
 * is otherwise ignored.
 */
package app.note.edit.listeners;

import android.view.View;

import cn.teldeza.water.edit.EditNoteActivity;

/**
 * 移除项点击监听器
 * 处理编辑区项目点击移除的操作
 */
public class RemoveItemClickListener implements View.OnClickListener {

    private final EditNoteActivity activity;

    public RemoveItemClickListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            int position = EditNoteActivity.indexOfTag(activity, v.getTag());
            EditNoteActivity.getBlockContainer(activity).removeViewAt(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
