/*
 * Reloads a single note that is already in the search results from the note store and updates it
 * in place, then asks the UI handler to redraw the list.
 */
package app.search.listener;

import android.database.Cursor;

import app.feed.adapter.Note;
import app.notebook.db.NoteStore;

import cn.teldeza.water.search.SearchActivity;

import java.util.Date;

public class NoteRefreshTask implements Runnable {

    public final SearchActivity activity;
    public final long noteId;

    public NoteRefreshTask(SearchActivity activity, long noteId) {
        this.activity = activity;
        this.noteId = noteId;
    }

    @Override
    public void run() {
        // The note must already be in the results. If its id is not found, nothing is loaded and
        // no redraw is requested.
        int count = SearchActivity.getResults(activity).size();
        Note note = null;
        for (int i = 0; i < count; ++i) {
            Note temp = SearchActivity.getResults(activity).get(i);
            if (temp.id == noteId) {
                note = temp;
                break;
            }
        }
        if (note == null) {
            return;
        }
        Cursor cursor = NoteStore.getInstance(activity.getApplicationContext()).queryNote(noteId);
        if (cursor != null) {
            // A note missing from the store, or a failed load, leaves the existing entry's data as
            // it was, but the redraw is still sent.
            if (cursor.moveToFirst()) {
                try {
                    note.loadFromCursor(cursor);
                    note.dateText = SearchActivity.getDateFormat(activity).format(new Date(note.dateAdd));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        // SearchHandler treats message 2 with no object as a refresh of the footer and the list
        // only.
        activity.uiHandler.sendEmptyMessage(2);
    }
}
