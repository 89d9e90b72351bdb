/*
 * Writes the activity's note JSON back to the store after refreshing the part chosen by mode: 1
 * rebuilds the items array from the record, and 2 copies or removes the reminder. Any other mode
 * changes nothing and skips the write. Exceptions are only printed.
 */
package app.almanac;

import app.notebook.db.NoteStore;
import cn.teldeza.water.details.NoteDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveNoteTask implements Runnable
{
    public final NoteDetailsActivity activity;
    public final int mode;

    public SaveNoteTask(NoteDetailsActivity activity, int mode)
    {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run()
    {
        boolean changed = false;
        try
        {
            if (mode == 1)
            {
                changed = true;
                JSONArray array = new JSONArray();
                for (int i = 0; i < NoteDetailsActivity.getNoteData(activity).items.size(); i++)
                {
                    array.put(NoteDetailsActivity.getNoteData(activity).items.get(i).toJson());
                }
                // When no JSON object exists yet, one is created, and the stored data then holds
                // only the keys written here.
                if (NoteDetailsActivity.getDetailJson(activity) == null)
                {
                    NoteDetailsActivity.setDetailJson(activity, new JSONObject());
                }
                NoteDetailsActivity.getDetailJson(activity).put("items", array);
            } else if (mode == 2) // UPDATE_REMINDER
            {
                changed = true;
                if (NoteDetailsActivity.getDetailJson(activity) == null)
                {
                    NoteDetailsActivity.setDetailJson(activity, new JSONObject());
                }
                if (NoteDetailsActivity.getNoteData(activity).remind != null)
                {
                    NoteDetailsActivity.getDetailJson(activity).put("remind", NoteDetailsActivity.getNoteData(activity).remind);
                } else if (NoteDetailsActivity.getDetailJson(activity).has("remind"))
                {
                    NoteDetailsActivity.getDetailJson(activity).remove("remind");
                }
            }
            if (changed)
            {
                // The whole JSON text replaces the stored data, so keys read at load time, such as
                // link and encrypt, are kept unchanged.
                NoteStore.getInstance(activity.getApplicationContext()).updateNoteData(
                        NoteDetailsActivity.getNoteId(activity), NoteDetailsActivity.getDetailJson(activity).toString());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
