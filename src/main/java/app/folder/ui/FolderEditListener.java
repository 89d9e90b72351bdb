/*
 * Callback from FolderEditDialog that refreshes the FolderFragment after a save, then starts
 * SynService with the application context. A create reloads the whole folder list. A rename
 * rereads only that folder's name, on a worker thread.
 */
package app.folder.ui;

import android.content.Intent;

import app.core.Flags;
import cn.teldeza.water.service.SynService;

/**
 * 文件夹编辑的监听器
 */
public class FolderEditListener implements FolderEditDialog.FolderEditCallback {
    public final FolderFragment fragment;

    public FolderEditListener(FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCreate() {
        fragment.loadFolders();
        // In select mode, the flag makes a browsing FolderFragment reload in its onResume().
        if (fragment.selectMode) {
            Flags.folderChanged = true;
        }
        // 发启同步任务
        fragment.getActivity().startService(new Intent(fragment.getContext()
                .getApplicationContext(), SynService.class));
    }

    @Override
    public void onRename(long folderId) {
        // 重新读取该文件夹名称并刷新列表
        fragment.startRename(folderId);
        // Same flag as in onCreate, so a browsing fragment reloads after a rename made in select
        // mode.
        if (fragment.selectMode) {
            Flags.folderChanged = true;
        }
        // 发启同步任务
        fragment.getActivity().startService(new Intent(fragment.getContext()
                .getApplicationContext(), SynService.class));
    }
}
