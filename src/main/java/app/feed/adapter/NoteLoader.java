package app.feed.adapter;

import android.database.Cursor;

import app.notebook.db.NoteStore;

import java.util.ArrayList;
import java.util.Date;

/**
 * Worker task that loads one page of notes older than lastDate, from every folder when folderId is
 * negative, else from that folder.
 */
public class NoteLoader implements Runnable {
    public final NoteListFragment fragment;
    public final long lastDate;

    public NoteLoader(NoteListFragment fragment, long lastDate) {
        this.fragment = fragment;
        this.lastDate = lastDate;
    }

    @Override
    public void run() {
        ArrayList<Note> page = new ArrayList<>();
        Cursor cursor;
        if (NoteListFragment.getFolderId(fragment) < 0L) {
            cursor = NoteStore.getInstance(fragment.getContext()).queryNotesBefore(lastDate);
        } else {
            cursor = NoteStore.getInstance(fragment.getContext()).queryNotesInFolder(lastDate, NoteListFragment.getFolderId(fragment));
        }
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    Note note = new Note();
                    note.loadFromCursor(cursor);
                    note.dateText = NoteListFragment.getDateFormat(fragment).format(new Date(note.dateAdd));
                    page.add(note);
                    // Ends as the date of the last row read, which the next page query starts
                    // from.
                    NoteListFragment.setLastDate(fragment, note.dateAdd);
                    ++count;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // a full page means more notes may follow
        NoteListFragment.setHasMore(fragment, count > 19);
        // A date below 1 marks a first page or a refresh: message 1 replaces the list with the
        // page; later pages go with 3 and are appended. UiHandler changes the list on the UI
        // thread, where the adapter reads it.
        boolean fromBegin = lastDate < 1L;
        fragment.handler.obtainMessage(fromBegin ? 1 : 3, page).sendToTarget();
        // Cleared last, so loadNotes keeps refusing new loads until this page is posted; the
        // handler applies posted pages in order.
        NoteListFragment.setLoading(fragment, false);
    }
}
