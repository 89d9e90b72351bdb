package app.search.listener;

import app.notebook.db.NoteStore;

import cn.teldeza.water.search.SearchActivity;

/**
 * Deletes a note from the store, then has SearchHandler drop it from the results.
 */
public class NoteDeleteTask implements Runnable {

    public final SearchActivity activity;
    public final long noteId;
    public NoteDeleteTask(SearchActivity activity, long noteId) {
        this.activity = activity;
        this.noteId = noteId;
    }

    @Override
    public void run() {
        // The store is updated first; SearchHandler then removes the list entry on the UI thread
        // even if the store call did nothing, and starts the sync even when no entry matches.
        NoteStore.getInstance(activity.getApplicationContext()).deleteNote(noteId);
        activity.uiHandler.obtainMessage(4, noteId).sendToTarget();
    }
}
