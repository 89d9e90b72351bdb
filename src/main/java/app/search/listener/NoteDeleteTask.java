package app.search.listener;

import app.feed.adapter.Note;
import app.notebook.db.NoteStore;

import cn.teldeza.water.search.SearchActivity;

/**
 * Deletes a note from the store, then drops it from the results.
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
        // The store is updated first; the list entry is removed even if the store call did
        // nothing.
        NoteStore.getInstance(activity.getApplicationContext()).deleteNote(noteId);
        int itemCount = SearchActivity.getResults(activity).size();
        for (int i = 0; i < itemCount; ++i) {
            Note note = SearchActivity.getResults(activity).get(i);
            if (note.id == noteId) {
                // Only the first matching entry is removed.
                SearchActivity.getResults(activity).remove(i);
                break;
            }
        }
        // Sent even when no entry matched, so the sync in SearchHandler still starts.
        activity.uiHandler.sendEmptyMessage(4);
    }
}
