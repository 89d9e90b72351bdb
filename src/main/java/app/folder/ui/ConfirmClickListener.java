/*
 * When the button is clicked, runs submit() on the FolderEditDialog this listener was built with.
 * It ignores the DialogInterface and button index passed in.
 */
package app.folder.ui;

import android.content.DialogInterface;

/**
 * 确定按钮的点击事件监听器
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final FolderEditDialog dialog;

    public ConfirmClickListener(FolderEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FolderEditDialog.submitFrom(this.dialog);
    }
}
