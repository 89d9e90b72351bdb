package app.feed.adapter;

import android.database.Cursor;

import app.notebook.db.NoteStore;

import java.util.Date;

/**
 * Worker task that re-reads one note already in the list and updates or removes it.
 */
public class NoteRefresher implements Runnable {
    public final NoteListFragment fragment;
    public final long noteId;

    public NoteRefresher(NoteListFragment fragment, long noteId) {
        this.fragment = fragment;
        this.noteId = noteId;
    }

    @Override
    public void run() {
        Note note = null;
        int size = NoteListFragment.getNotes(fragment).size();
        for (int i = 0; i < size; i++) {
            Note n = NoteListFragment.getNotes(fragment).get(i);
            if (n.id == noteId) {
                note = n;
                break;
            }
        }
        // Notes not already in the list are left alone; showing them needs a full reload.
        if (note == null) return;
        // reload the note; drop it from the list if it no longer exists
        Cursor cursor = NoteStore.getInstance(fragment.getContext()).queryNote(noteId);
        if (cursor != null && cursor.moveToFirst()) {
            try {
                // Updated in place, so the list keeps the same object at the same position.
                note.loadFromCursor(cursor);
                note.dateText = NoteListFragment.getDateFormat(fragment).format(new Date(note.dateAdd));
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
            fragment.handler.sendEmptyMessage(2);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // UiHandler removes it on the UI thread; message 4 also flags the change and starts a
            // sync.
            fragment.handler.obtainMessage(4, noteId).sendToTarget();
        }
    }
}
