/*
 * Two-way folder sync: gathers the folders NoteStore reports as unsynced into a JSON array, posts
 * it with the last stored folder timestamp, then applies the reply to the local database. The
 * reply's result entries answer the rows just sent, and its syn entries carry the server's
 * changes. A positive ts is stored for the next call, and syncCount grows by the number of syn
 * entries. sync returns false on an empty reply, a missing body, or any error while applying it.
 */
package app.note.reminder;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.core.AppPrefs;
import app.notebook.db.NoteStore;
import app.notes.util.ApiUrls;
import app.notes.util.SignedRequestHelper;
import net.jalvovia.QueryParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolderSyncer {

	public Context context;
	public int syncCount = 0;

	public FolderSyncer(Context cxt) {
		context = cxt;
	}

	public boolean sync() {

		NoteStore nm = NoteStore.getInstance(context);

		Cursor cursor = null;

		JSONArray jArray = new JSONArray();
		cursor = nm.queryUnsyncedFolders();
		// 本地文件夹同步，通过本地数据库的标记与服务器同步
		if (cursor != null && cursor.moveToFirst()) {
			do {
				try {
					JSONObject jData = new JSONObject();
					int flag = cursor
							.getInt(cursor.getColumnIndex("flag"));
					String sid = cursor.getString(cursor
							.getColumnIndex("sid"));
					// 已经删除
					if (flag == 7) {
						if (TextUtils.isEmpty(sid)) {
							continue;
						}
						jData.put("flag", flag);
						jData.put("sid", sid);
					} else {
						// 文件夹
						if (TextUtils.isEmpty(sid)) {
							flag = 5;
						}
						if (flag == 5) {
							jData.put("tag",
									String.valueOf(cursor.getInt(cursor
											.getColumnIndex("id"))));
						}
						jData.put("flag", flag);
						jData.put("sid", sid);
						jData.put(
								"title",
								cursor.getString(cursor
										.getColumnIndex("title")));
						jData.put(
								"date_add",
								cursor.getLong(cursor
										.getColumnIndex("date_add")));
						jData.put(
								"date_modify",
								cursor.getLong(cursor
										.getColumnIndex("date_modify")));
					}

					jArray.put(jData);

				} catch (Exception e) {
					// A failing row is left out and the loop goes on with the next one.
					e.printStackTrace();
				}

			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		QueryParams queryParams = new QueryParams();
		queryParams.add(
				"ts",
				String.valueOf(AppPrefs.getInstance(context)
						.getFolderSynTs()));
		
		queryParams.add("data", jArray.toString());
		
		String result = SignedRequestHelper.getInstance().post(
				ApiUrls.folderSyncUrl, queryParams);

		if (TextUtils.isEmpty(result)) {
			return false;
		}

		try {
			JSONObject json = new JSONObject(result);
			JSONObject body = json.optJSONObject("body");
			if (body == null) {
				return false;
			}
			// getJSONArray throws when either array is missing, which ends in the catch and
			// returns false without storing ts.
			JSONArray resultArray = body.getJSONArray("result");
			JSONArray synArray = body.getJSONArray("syn");

			int resultArrayCount = resultArray == null ? 0 : resultArray
					.length();
			JSONObject item;
			
			int flag;
			String sid="";	
			String tag="";
			
			for (int i = 0; i < resultArrayCount; i++) {
				item = resultArray.getJSONObject(i);
				sid = item.optString("sid", "");
				 // A missing flag counts as 5; a flag 5 entry with a non-numeric tag throws in
				 // Integer.valueOf and aborts the rest of the reply.
				 flag = item.optInt("flag", 5);
				
				if(TextUtils.isEmpty(sid)){
					continue;
				}
				
				switch (flag) {
				case 5:
					tag = item.optString("tag", "");
					if (!TextUtils.isEmpty(tag)) {
						nm.updateFolderSid(Integer.valueOf(tag),
								sid);
					}
					break;
				case 7:
					nm.deleteFolderBySid(sid);
					break;
				case 6:	
					nm.markFolderSynced(sid);
					break;
				default:
					break;
				}
			}

			int synArrayCount = synArray== null ? 0 : synArray.length();
			for (int i = 0; i < synArrayCount; i++) {
				item = synArray.getJSONObject(i);
				sid = item.optString("sid", "");
				flag = item.optInt("flag", 5);
				if(TextUtils.isEmpty(sid)){
					continue;
				}
				
				// Flag 7 deletes the folder; any other flag inserts or updates it by sid, with ""
				// and 0 for missing fields.
				if(flag==7){
					nm.deleteFolderBySid(sid);
				}else{
					nm.upsertSyncedFolder(sid,
						item.optString("title", ""),
						item.optLong("date_add", 0),
						item.optLong("date_modify", 0));	
				}				
			}

			long ts = body.optLong("ts", 0);
			if (ts > 0) {
				AppPrefs.getInstance(context).setFolderSynTs(ts);
			}
			syncCount+=synArrayCount;
		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}
		return true;
	}

}
