/*
 * Records the focused block by passing its tag, as a string, to setCurrentTag, then notifies the
 * activity through onTagFocused. Views without a tag are ignored. While the stored keyboard height
 * is below 1, it posts PostFocusLayoutRunnable 400 ms later to measure it.
 */
package app.note.edit.listeners;

import android.view.View;

import cn.teldeza.water.edit.EditNoteActivity;

/**
 * 焦点变化监听器
 * 处理编辑框获得焦点时的逻辑
 */
public class FocusChangeListener implements View.OnFocusChangeListener {

    /**
     * Package-private so that PostFocusLayoutRunnable can reach the activity through this
     * listener.
     */
    final EditNoteActivity activity;

    public FocusChangeListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Object the_tag = v.getTag();
            if (the_tag != null) {
                EditNoteActivity.setCurrentTag(activity, String.valueOf(the_tag));
                EditNoteActivity.onTagFocused(activity, EditNoteActivity.getCurrentTag(activity));

                // 键盘高度尚未测量时，延迟测量并调整布局
                if (EditNoteActivity.getKeyboardHeight(activity) < 1) {
                    v.postDelayed(new PostFocusLayoutRunnable(this), 400);
                }
            }
        }
    }
}
