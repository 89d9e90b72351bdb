/*
 * FolderEditDialog.show() posts this 150 ms after showing the dialog. It makes the text field
 * focusable, focuses it, and asks InputMethodManager to show the soft keyboard for it.
 */
package app.folder.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * 显示输入法的任务
 */
public class ShowKeyboardTask implements Runnable {
    public final FolderEditDialog dialog;

    public ShowKeyboardTask(FolderEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        FolderEditDialog.getEditText(dialog).setFocusable(true);
        FolderEditDialog.getEditText(dialog).setFocusableInTouchMode(true);
        FolderEditDialog.getEditText(dialog).requestFocus();
        InputMethodManager i = (InputMethodManager) FolderEditDialog.getContext(dialog).getSystemService(Context.INPUT_METHOD_SERVICE);
        i.showSoftInput(FolderEditDialog.getEditText(dialog), InputMethodManager.SHOW_IMPLICIT);
    }
}
