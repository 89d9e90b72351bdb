/*
 * Runs on a worker thread. It deletes a folder and its notes through NoteStore, then builds a copy
 * of the fragment's folder list without that folder. It posts the copy to uiHandler as msgDelete,
 * and the UI thread swaps it in and starts a sync.
 */
package app.folder.ui;

import java.util.ArrayList;

import app.notebook.db.NoteStore;

/**
 * 删除文件夹的任务
 */
public class DeleteTask implements Runnable {
    public final FolderFragment fragment;
    public final long folderId;

    public DeleteTask(FolderFragment fragment, long folderId) {
        this.fragment = fragment;
        this.folderId = folderId;
    }

    @Override
    public void run() {
        // 从数据库中删除该文件夹
        NoteStore.getInstance(fragment.getContext()).deleteFolder(folderId);
        // 从数据库中删除该文件夹下的所有笔记
        NoteStore.getInstance(fragment.getContext()).deleteNotesInFolder(folderId);
        // 从当前集合的副本中删除该文件夹项，副本由 UI 线程换入
        ArrayList<Folder> folders = new ArrayList<>(fragment.folders);
        // If no folder matches the id, the copy is posted unchanged.
        int size = folders.size();
        for (int i = 0; i < size; i++) {
            Folder f = folders.get(i);
            if (f.folderId == folderId) {
                folders.remove(f);
                break;
            }
        }
        fragment.uiHandler.obtainMessage(fragment.msgDelete, folders).sendToTarget();
    }
}
