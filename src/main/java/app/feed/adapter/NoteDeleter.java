package app.feed.adapter;

import app.notebook.db.NoteStore;

/**
 * Worker task that deletes a note from the store, then has the handler drop the first list entry
 * with that id.
 */
public class NoteDeleter implements Runnable {
    public final NoteListFragment fragment;
    public final long noteId;

    public NoteDeleter(NoteListFragment fragment, long noteId) {
        this.fragment = fragment;
        this.noteId = noteId;
    }

    @Override
    public void run() {
        NoteStore.getInstance(fragment.getContext()).deleteNote(noteId);
        // UiHandler drops the entry on the UI thread; the flags and sync run even when no entry
        // matches.
        fragment.handler.obtainMessage(4, noteId).sendToTarget();
    }
}
