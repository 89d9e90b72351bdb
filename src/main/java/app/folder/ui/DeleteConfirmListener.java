/*
 * When the button is clicked, asks the fragment held by the given MenuItemListener to delete the
 * captured folder by its id. That starts a DeleteTask thread.
 */
package app.folder.ui;

import android.content.DialogInterface;

/**
 * 删除按钮的点击事件监听器
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final Folder folder;
    public final MenuItemListener menuListener;

    public DeleteConfirmListener(MenuItemListener menuListener, Folder folder) {
        this.menuListener = menuListener;
        this.folder = folder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        menuListener.fragment.startDelete(folder.folderId);
    }
}
