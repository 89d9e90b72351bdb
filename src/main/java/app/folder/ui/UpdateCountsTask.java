package app.folder.ui;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.Flags;
import app.notebook.db.NoteStore;

/**
 * 更新文件夹中笔记数量的任务
 */
public class UpdateCountsTask implements Runnable {
    public final FolderFragment fragment;

    public UpdateCountsTask(FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Cleared before the query so that a change flagged while it runs stays set for onResume().
        Flags.countChanged = false;
        Cursor cursor = NoteStore.getInstance(fragment.getContext()).queryFolderCounts();
        if (cursor != null) {
            HashMap<Long, Integer> map = new HashMap<>();
            if (cursor.moveToFirst()) {
                do {
                    // Columns are read by position: 0 is the folder id and 1 is its note count.
                    long id = cursor.getLong(0);
                    int count = cursor.getInt(1);
                    map.put(id, count);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Read once: the UI thread may swap in a new list meanwhile.
            ArrayList<Folder> folders = fragment.folders;
            int size = folders.size();
            for (int i = 0; i < size; i++) {
                Folder f = folders.get(i);
                // Folders missing from the query have no notes left, so their count goes to 0.
                if (map.containsKey(f.folderId)) {
                    f.count = map.get(f.folderId);
                } else {
                    f.count = 0;
                }
            }
        }
        // Sent even when the cursor is null, so the UI still updates.
        fragment.uiHandler.sendEmptyMessage(fragment.msgCounts);
    }
}
