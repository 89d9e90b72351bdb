/*
 * Runs once, posted by FocusChangeListener. It stores the measured keyboard height, the edit
 * area's current height and their sum as the total height, which KeyboardLayoutListener compares
 * against the root layout. The sum reads back the two values just stored, so the first two setters
 * must run before it.
 */
package app.note.edit.listeners;

import cn.teldeza.water.edit.EditNoteActivity;

/**
 * 获得焦点后延迟布局调整的Runnable
 */
public class PostFocusLayoutRunnable implements Runnable {

    private final FocusChangeListener listener;

    public PostFocusLayoutRunnable(FocusChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        EditNoteActivity.setKeyboardHeight(listener.activity,
                EditNoteActivity.measureKeyboardHeight(listener.activity));
        EditNoteActivity.setEditAreaHeight(listener.activity,
                EditNoteActivity.getEditArea(listener.activity).getHeight());
        EditNoteActivity.setTotalHeight(listener.activity,
                EditNoteActivity.getEditAreaHeight(listener.activity)
                        + EditNoteActivity.getKeyboardHeight(listener.activity));
    }
}
