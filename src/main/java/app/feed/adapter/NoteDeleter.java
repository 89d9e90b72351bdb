package app.feed.adapter;

import app.notebook.db.NoteStore;

/**
 * Worker task that deletes a note from the store, then drops the first list entry with that id.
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
        NoteStore.getInstance(fragment.k()).deleteNote(noteId);
        int size = NoteListFragment.getNotes(fragment).size();
        for (int i = 0; i < size; i++) {
            if (NoteListFragment.getNotes(fragment).get(i).id == noteId) {
                NoteListFragment.getNotes(fragment).remove(i);
                break;
            }
        }
        // Sent even when no entry matched, so the flags and sync still run.
        fragment.handler.sendEmptyMessage(4);
    }
}
