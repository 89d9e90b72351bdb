package app.folder.ui;

import android.database.Cursor;

import java.util.ArrayList;

import app.notebook.db.NoteStore;
import cn.teldeza.water.R;

/**
 * 加载文件夹数据的任务
 */
public class LoadFoldersTask implements Runnable {
    public final FolderFragment fragment;

    public LoadFoldersTask(FolderFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs on a worker thread and fills a new folders list, which the UI thread swaps in for the
     * one the adapter reads.
     */
    @Override
    public void run() {
        // 新建文件夹集合
        ArrayList<Folder> folders = new ArrayList<>();
        // 添加一个 id 为 0 的特殊文件夹项
        Folder folder = new Folder();
        // Id 0 marks the synthetic "all" entry; it always sits at index 0 and long presses ignore
        // it.
        folder.folderId = 0;
        folder.folderName = fragment.getString(R.string.folder_all_name);
        folders.add(folder);
        // 查询数据库，取得所有文件夹数据
        Cursor cursor = NoteStore.getInstance(fragment.getContext())
                .queryFolders();
        // With a null cursor the list holds only the "all" item, and the refresh still goes out.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idCol = cursor.getColumnIndex("id");
                int titleCol = cursor.getColumnIndex("title");
                do {
                    folder = new Folder();
                    folder.folderId = cursor.getLong(idCol);
                    folder.folderName = cursor.getString(titleCol);
                    folders.add(folder);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The handler swaps the list in and then loads the counts, so that they attach to the new
        // Folder objects.
        fragment.uiHandler.obtainMessage(fragment.msgRefresh, folders).sendToTarget();
    }
}
