/*
 * Writes a note's edited content back through NoteStore. save builds three things from the item
 * list: a plain text summary of the non-image items, a JSON array of image paths, and each item's
 * JSON. It merges these into the note's stored data JSON and saves with the current time.
 * saveInBackground starts a new thread running a LinkFetchTask built from this saver, the link and
 * the note id.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import app.notebook.db.NoteStore;
import app.notes.style.NoteItem;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecordSaver {
	
	private static RecordSaver instance;
	private Context context;
	
	public RecordSaver(Context context) {
		this.context = context;
	}
	
	public static RecordSaver getInstance(Context context) {
		if (instance == null) {
			instance = new RecordSaver(context);
		}
		return instance;
	}
	
	public void saveInBackground(long noteId, String link) {
		new Thread(new LinkFetchTask(this, link, noteId)).start();
	}

	public final void save(long noteId, String title, ArrayList<NoteItem> list, String url) {
		// A null or empty title is stored as an empty string.
		if (TextUtils.isEmpty(title)) {
			title = "";
		}

		StringBuffer sb = new StringBuffer();
		JSONArray pics = new JSONArray();
		JSONObject data = new JSONObject();
		JSONArray items = new JSONArray();

		int len = list.size();
		try {
			for (int i = 0; i < len; i++) {
				NoteItem item = list.get(i);
				// type 3 items carry an image instead of text
				if (item.style == 3) {
					if (item.image != null && !TextUtils.isEmpty(item.image.path)) {
						pics.put(item.image.path);
					}
				} else {
					// Text is trimmed and joined with no separator: " a " and "b " give "ab".
					sb.append(item.content.trim());
				}
				items.put(item.toJson());
			}

			long folderId = 0;
			Cursor cursor = NoteStore.getInstance(context).queryNote(
					noteId);
			// Reading the stored folder id and data keeps the note in its folder and keeps other
			// data keys; only items and link are overwritten. If the note is missing, the folder
			// is 0 and data starts empty.
			if (cursor != null && cursor.moveToFirst()) {
				folderId = cursor.getLong(cursor.getColumnIndex("folder_id"));
				String temp = cursor.getString(cursor.getColumnIndex("data"));
				cursor.close();
				if (!TextUtils.isEmpty(temp)) {
					data = new JSONObject(temp);
				}
			} else if (cursor != null) {
				cursor.close();
			}

			data.put("items", items);
			data.put("link", url);

			NoteStore.getInstance(context).saveNote(noteId, folderId,
					title, sb.toString(), pics.toString(), data.toString(),
					System.currentTimeMillis());
		} catch (Exception e) {
			// Any failure, including unparsable stored JSON, is printed and the note is not saved.
			e.printStackTrace();
		}
	}
}
