/*
 * Acts on the long-press menu of FolderFragment. Option 0 opens the shared FolderEditDialog, bound
 * to the stored folder, for renaming. Option 1 asks for confirmation and then passes the folder to
 * DeleteConfirmListener. The folder is the menu dialog's item, which FolderClickListener sets
 * before showing the menu.
 */
package app.folder.ui;

import android.app.AlertDialog;

import app.core.OptionListFragment;

/**
 * 菜单项监听器
 */
public class MenuItemListener implements OptionListFragment.OptionSelectListener {

    public final FolderFragment fragment;

    public MenuItemListener(FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOptionSelected(int id) {
        // Without a stored folder, the selection is ignored.
        if (fragment.menuDialog.getItem() == null) return;
        // 取得对话框中存储的数据，主要用于上次选择的文件夹数据，如：id、name
        Folder folder = (Folder) fragment.menuDialog.getItem();
        if (id == 0) { // 重命名按钮
            // 创建文件夹编辑对话框，并设置回调监听器
            if (fragment.editDialog == null) {
                fragment.editDialog = new FolderEditDialog(
                        fragment.getContext(), fragment.folderEditListener);
            }
            // 为文件夹编辑对话框，设置文件夹数据，并显示出来
            fragment.editDialog.bind(folder.folderId, folder.folderName);
            fragment.editDialog.show();
        } else if (id == 1) { // 删除按钮
            // 创建删除文件夹的确认对话框
            new AlertDialog.Builder(fragment.getContext()).setTitle("确认删除？")
                    .setMessage("将同时删除该文件夹中所有内容，删除后无法恢复")
                    // 确定按钮，及其监听器
                    .setPositiveButton("确定", new DeleteConfirmListener(this, folder))
                    // 取消按钮
                    .setNegativeButton("取消", null)
                    .create().show();
        }
    }
}
