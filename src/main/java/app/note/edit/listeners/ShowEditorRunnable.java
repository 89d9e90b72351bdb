/*
 * Makes the style panel container visible and sets the showing flag. ToolbarClickListener posts it
 * 100 ms after hiding the keyboard, and it reads the activity through that listener's
 * package-private field.
 */
package app.note.edit.listeners;

import android.view.View;

import cn.teldeza.water.edit.EditNoteActivity;

/**
 * 延迟显示样式编辑区的Runnable
 */
public class ShowEditorRunnable implements Runnable {

    private final ToolbarClickListener listener;

    public ShowEditorRunnable(ToolbarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        EditNoteActivity.getStylePanelContainer(listener.activity)
                .setVisibility(View.VISIBLE);
        EditNoteActivity.setStylePanelShowing(listener.activity, true);
    }
}
