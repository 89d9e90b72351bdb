/*
 * Gives the edit area its full height back by setting its layout height to MATCH_PARENT, then
 * clears the style-panel showing flag. The cast requires the edit area's params to be
 * RelativeLayout.LayoutParams, and setLayoutParams is what makes the changed height take effect.
 */
package app.note.edit.listeners;

import android.widget.RelativeLayout;

import cn.teldeza.water.edit.EditNoteActivity;

/**
 * 重置布局Runnable
 * 恢复编辑区布局
 */
public class ResetLayoutRunnable implements Runnable {

    private final EditNoteActivity activity;

    public ResetLayoutRunnable(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) EditNoteActivity.getEditArea(
                activity).getLayoutParams();
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        EditNoteActivity.getEditArea(activity).setLayoutParams(layoutParams);
        EditNoteActivity.setStylePanelShowing(activity, false);
    }
}
