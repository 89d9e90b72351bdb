/*
 * Handles the adapter's row events for a FolderFragment by reading and writing its fields
 * directly. Tapping the add row opens a shared FolderEditDialog in create mode. Tapping a folder
 * either opens OneFolderActivity or, in select mode, reports the folder to folderSelectListener. A
 * long press shows a rename/delete menu, and both dialogs are created on first use and reused
 * after that.
 */
package app.folder.ui;

import android.content.Intent;

import app.core.OptionListFragment;
import cn.teldeza.water.folder.OneFolderActivity;

/**
 * 点击事件的监听器
 */
public class FolderClickListener implements FolderAdapter.AdapterListener {

    public final FolderFragment fragment;

    public FolderClickListener(FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAddClick() { // 点击新建文件夹的按钮
        if (fragment.editDialog == null) { // 实例化文件夹编辑对话框，并设置回调
            fragment.editDialog = new FolderEditDialog(fragment.getContext(), fragment.folderEditListener);
        }
        // 给编辑对话框绑定一个自动生成的文件夹名称，并显示
        fragment.editDialog.bind(-1, fragment.nextFolderName());
        fragment.editDialog.show();
    }

    @Override
    public void onItemClick(int pos) { // 点击某个文件夹的项时
        // 取得相应的文件夹信息
        Folder folder = fragment.folders.get(pos);
        // 若不是选择模式，打开文件夹显示其子内容，否则要为外部提供回调数据
        if (!fragment.selectMode) {
            // 转到单个文件夹页面
            Intent i = new Intent(fragment.getContext(), OneFolderActivity.class);
            // 设置文件夹id和名称
            i.putExtra("folderId", folder.folderId);
            i.putExtra("folderName", folder.folderName);
            fragment.startActivity(i);
        } else { // 若为外部选择模式，通过接口回调数据
            if (fragment.folderSelectListener != null) {
                fragment.folderSelectListener.onFolderSelected(folder.folderId, folder.folderName);
            }
        }
    }

    @Override
    public void onItemLongClick(int pos) {
        // 取得相应的文件夹信息
        Folder folder = fragment.folders.get(pos);
        // Ids below 1, such as the id-0 all-folders entry that LoadFoldersTask adds first, get no
        // menu, so they can be neither renamed nor deleted.
        if (folder.folderId < 1) return;
        // 创建菜单对话框
        if (fragment.menuDialog == null) {
            fragment.menuDialog = new OptionListFragment(fragment.getContext(), new String[]{"重命名", "删除"});
            // 为菜单对话框设置监听器
            fragment.menuDialog.setListener(fragment.menuItemListener);
        }
        // 把当前单击的文件夹信息作为菜单对话框的 Tag，作为相关处理的缓存数据
        // 用于保存当前选择的文件夹数据，以便在：重命名、删除操作时，使用
        fragment.menuDialog.setItem(folder);
        // 显示菜单对话框
        fragment.menuDialog.show(fragment.getFragmentManager(), "menu");
    }
}
