/*
 * Deletes one note from the store by id, marks the activity's note as changed, then posts message
 * 2 so the handler syncs and closes the screen.
 */
package app.almanac;

import app.notebook.db.NoteStore;
import cn.teldeza.water.details.NoteDetailsActivity;

public class DeleteNoteTask implements Runnable
{
    public final NoteDetailsActivity activity;
    public final long noteId;

    public DeleteNoteTask(NoteDetailsActivity activity, long noteId)
    {
        this.activity = activity;
        this.noteId = noteId;
    }

    @Override
    public void run()
    {
        NoteStore.getInstance(activity.getApplicationContext()).deleteNote(noteId);
        NoteDetailsActivity.setNoteChanged(activity, true);
        activity.handler.sendEmptyMessage(2); // note deleted: sync and close
    }
}
