/*
 * Moves the current note into the folder id held in the activity's note record, then posts message
 * 3 so the handler starts a sync. Failures are printed and skip the sync.
 */
package app.almanac;

import app.notebook.db.NoteStore;
import cn.teldeza.water.details.NoteDetailsActivity;

public class MoveNoteTask implements Runnable
{
    public final NoteDetailsActivity activity;

    public MoveNoteTask(NoteDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        try
        {
            NoteStore.getInstance(activity.getApplicationContext()).moveNote(NoteDetailsActivity.getNoteId(
                    activity), NoteDetailsActivity.getNoteData(activity).folderId);
            activity.handler.sendEmptyMessage(3); // NOTIFY_SYNC
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
