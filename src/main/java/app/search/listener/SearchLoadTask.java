package app.search.listener;

import android.database.Cursor;

import app.feed.adapter.Note;
import app.notebook.db.NoteStore;

import cn.teldeza.water.search.SearchActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Loads one page of notes matching keyword, older than beforeTime, for the shared results.
 */
public class SearchLoadTask implements Runnable {

    public final SearchActivity activity;
    public final long beforeTime;
    public final String keyword;
    public SearchLoadTask(SearchActivity activity, long beforeTime, String keyword) {
        this.activity = activity;
        this.beforeTime = beforeTime;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        // a start time below 1 means a fresh search
        int refresh = (beforeTime < 1) ? 1 : 0;
        ArrayList<Note> page = new ArrayList<>();
        int count = 0;
        // A null cursor leaves count at 0, which clears the done flag and still notifies the UI.
        Cursor cursor = NoteStore.getInstance(activity.getApplicationContext()).searchNotes(keyword, beforeTime);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        Note note = new Note();
                        note.loadFromCursor(cursor);
                        // A row that throws is skipped and not counted, so it can make a full page
                        // look short.
                        note.dateText = SearchActivity.getDateFormat(activity).format(new Date(note.dateAdd));
                        page.add(note);
                        // After the loop this holds the last row's dateAdd, the point the next
                        // page continues from.
                        SearchActivity.setLastDate(activity, note.dateAdd);
                        ++count;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // True only for 20 or more rows; with 19 or fewer no further page is requested.
        SearchActivity.setHasMore(activity, count > 19);
        // 1 tells SearchHandler this page replaces the results, 3 that it is appended; the handler
        // changes the results on the UI thread, where the adapter reads them.
        activity.uiHandler.obtainMessage((refresh == 0) ? 3 : 1, page).sendToTarget();
        // Cleared last, so the scroll listener cannot start another load before this one has
        // reported.
        SearchActivity.setSearchLoading(activity, false);
    }
}
