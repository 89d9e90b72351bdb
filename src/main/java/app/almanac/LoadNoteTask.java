/*
 * Loads the current note and its folder name from the store into the activity's shared note
 * record, then posts message 1 so the handler redraws. The note's JSON data is parsed into items
 * and also kept on the activity, where the save task later edits it and writes it back. Any
 * exception is only printed, and in that case no redraw message is sent.
 */
package app.almanac;

import android.database.Cursor;
import android.text.TextUtils;

import app.notebook.db.NoteStore;
import app.notes.style.NoteItem;
import cn.teldeza.water.R;
import cn.teldeza.water.details.NoteDetailsActivity;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadNoteTask implements Runnable
{
    public final NoteDetailsActivity activity;

    public LoadNoteTask(NoteDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Cursor cursor = null;
        try
        {
            // Cleared before the query so a reload never duplicates items; if no row is found the
            // list stays empty.
            NoteDetailsActivity.getNoteData(activity).items.clear();
            cursor = NoteStore.getInstance(
                    activity.getApplicationContext()).queryNote(NoteDetailsActivity.getNoteId(activity));
            if (cursor != null && cursor.moveToFirst())
            {
                NoteDetailsActivity.getNoteData(activity).title = cursor.getString(
                        cursor.getColumnIndex("title"));
                // A null or empty stored title is replaced by a fixed placeholder text.
                if (TextUtils.isEmpty(NoteDetailsActivity.getNoteData(activity).title))
                {
                    NoteDetailsActivity.getNoteData(activity).title = "无标题记录";
                }
                // date_add is treated as epoch milliseconds and formatted with the activity's date
                // format.
                long date = cursor.getLong(cursor.getColumnIndex("date_add"));
                NoteDetailsActivity.getNoteData(activity).date = NoteDetailsActivity.getDateFormat(
                        activity).format(new Date(date));
                NoteDetailsActivity.getNoteData(activity).folderId = cursor.getLong(
                        cursor.getColumnIndex("folder_id"));
                String data = cursor.getString(cursor.getColumnIndex("data"));

                // Without data, link, encrypted, remind and the stored JSON object keep their
                // earlier values; only the item list was reset.
                if (!TextUtils.isEmpty(data))
                {
                    NoteDetailsActivity.setDetailJson(activity, new JSONObject(data));
                    NoteDetailsActivity.getNoteData(
                            activity).link = NoteDetailsActivity.getDetailJson(
                            activity).optString("link");
                    // Only an encrypt value of exactly 1 marks the note encrypted; a missing key
                    // reads as 0.
                    NoteDetailsActivity.getNoteData(activity).encrypted = NoteDetailsActivity.getDetailJson(
                            activity).optInt("encrypt", 0) == 1;
                    // A missing items key makes getJSONArray throw, so the task ends in the catch
                    // below without a redraw.
                    JSONArray array = NoteDetailsActivity.getDetailJson(activity).getJSONArray(
                            "items");
                    int size = 0;
                    if (array != null)
                    {
                        size = array.length();
                    }
                    for (int i = 0; i < size; i++)
                    {
                        JSONObject object = array.getJSONObject(i);
                        NoteItem detailItem = new NoteItem();
                        detailItem.fromJson(object);
                        NoteDetailsActivity.getNoteData(
                                activity).items.add(detailItem);
                    }
                    // optJSONObject gives null when remind is absent or is not an object.
                    NoteDetailsActivity.getNoteData(
                            activity).remind = NoteDetailsActivity.getDetailJson(activity).optJSONObject(
                            "remind");
                }
            }
            // Folder id 0 takes the memo title from resources instead of a store lookup. This also
            // happens when no row was found and folderId was still 0.
            if (NoteDetailsActivity.getNoteData(activity).folderId == 0L)
            {
                NoteDetailsActivity.getNoteData(activity).folderName = activity.getString(
                        R.string.nav_memo_title);
            } else
            {
                Cursor folderCursor = NoteStore.getInstance(activity.getApplicationContext()).queryFolder(
                        NoteDetailsActivity.getNoteData(activity).folderId);
                if (folderCursor != null)
                {
                    if (folderCursor.moveToFirst())
                    {
                        NoteDetailsActivity.getNoteData(activity).folderName = folderCursor.getString(
                                folderCursor.getColumnIndex("title"));
                    }
                    folderCursor.close();
                }
            }
            // Posted only after every field is filled, so the handler reads a complete record.
            activity.handler.sendEmptyMessage(1); // UPDATE_VIEW
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }
}
