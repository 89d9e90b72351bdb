/*
 * Runs on a worker thread. It reads a folder's saved title back from NoteStore and writes it into
 * the matching Folder in the fragment's current list. It then sends msgRename so the UI thread
 * redraws.
 */
package app.folder.ui;

import android.database.Cursor;

import java.util.ArrayList;

import app.notebook.db.NoteStore;

/**
 * 重新读取重命名后文件夹名称的任务
 */
public class RenameTask implements Runnable {
    public final FolderFragment fragment;
    public final long folderId;

    public RenameTask(FolderFragment fragment, long folderId) {
        this.fragment = fragment;
        this.folderId = folderId;
    }

    @Override
    public void run() {
        Cursor cursor = NoteStore.getInstance(fragment.getContext()).queryFolder(folderId);
        if (cursor != null) {
            // If the folder is not found, the list is left alone, but msgRename is still sent.
            if (cursor.moveToFirst()) {
                int titleCol = cursor.getColumnIndex("title");
                String name = cursor.getString(titleCol);
                // 修改文件夹列表中的名字
                // Read once: the UI thread may swap in a new list meanwhile.
                ArrayList<Folder> folders = fragment.folders;
                int size = folders.size();
                for (int i = 0; i < size; i++) {
                    Folder f = folders.get(i);
                    if (f.folderId == folderId) {
                        // The Folder is changed in place. The adapter holds this same list, so the
                        // new name shows after notifyDataSetChanged.
                        f.folderName = name;
                        break;
                    }
                }
            }
            cursor.close();
        }
        fragment.uiHandler.sendEmptyMessage(fragment.msgRename);
    }
}
