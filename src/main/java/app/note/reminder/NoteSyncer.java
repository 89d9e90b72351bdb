/*
 * Two-way note sync: sends unsynced notes to the server, applies its reply to NoteStore, and
 * repeats while needed. Before posting, local image files listed in each note's pics are uploaded,
 * and their paths are replaced by the returned URLs both in the payload and in the stored note.
 * Folders travel by server sid, translated to and from local ids through two maps that are filled
 * from NoteStore and kept for the life of the instance. The reply is handled as in the folder
 * sync: result entries update the rows just sent, syn entries bring in server notes, and ts is
 * stored.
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

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteSyncer {

	public Context context;
	public int syncCount = 0;

	/**
	 * resolveFolderId and resolveFolderSid fill both maps together, so a pair found one way is
	 * also found the other way.
	 */
	public Hashtable<Long, String> idToSid = new Hashtable<Long, String>();
	public Hashtable<String, Long> sidToId = new Hashtable<String, Long>();

	public final long resolveFolderId(String sid) {
		long folderId = 0;
		// An empty sid maps to folder id 0 without a lookup; other sids are looked up once and
		// then served from the maps.
		if(TextUtils.isEmpty(sid)){
			return 0;
		}
		if (sidToId.containsKey(sid)) {
			folderId = sidToId.get(sid);
		} else {
			folderId = NoteStore.getInstance(context)
					.getFolderIdBySid(sid);
			idToSid.put(folderId, sid);
			sidToId.put(sid, folderId);
		}
		return folderId;
	}

	public final String resolveFolderSid(long folderId) {
		// Folder id 0 maps to "" without a lookup.
		if (folderId == 0) {
			return "";
		}

		String sid = "";
		if (idToSid.containsKey(folderId)) {
			sid = idToSid.get(folderId);
		} else {
			sid = NoteStore.getInstance(context).getFolderSid(folderId);
			idToSid.put(folderId, sid);
			sidToId.put(sid, folderId);
		}
		return sid;
	}

	public NoteSyncer(Context cxt) {
		context = cxt;
	}

	public boolean sync() {

		NoteStore nm = NoteStore.getInstance(context);

		Cursor cursor = null;

		JSONArray jArray = new JSONArray();

		cursor = nm.queryUnsyncedNotes();

		int changedCount = 0;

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
						jData.put("flag",
								7);
						jData.put("sid", sid);
						jArray.put(jData);
					} else {
						// 添加或则修改
						if (TextUtils.isEmpty(sid)) {
							flag = 5;// 第一次上传
						}
						// Every other row carries its local id as tag, so a flag 5 reply entry can
						// write the new sid back through updateNoteSid.
						jData.put(
								"tag",
								String.valueOf(cursor.getInt((cursor
										.getColumnIndex("id")))));
						jData.put("flag", flag);
						jData.put("sid", sid);
						// The local folder id is sent as that folder's sid, and as "" for folder
						// 0.
						jData.put("folder_id",
								resolveFolderSid(cursor.getLong(cursor
										.getColumnIndex("folder_id"))));
						jData.put("type",0);
						jData.put("title",
								cursor.getString(cursor
										.getColumnIndex("title")));
						// pics is only read by the upload pass below, which removes it before
						// posting.
						jData.put("pics",
								cursor.getString(cursor
										.getColumnIndex("pics")));
						jData.put("data",
								cursor.getString(cursor
										.getColumnIndex("data")));
						jData.put("date_add",
								cursor.getLong(cursor
										.getColumnIndex("date_add")));
						jData.put(
								"date_modify",
								cursor.getLong(cursor
										.getColumnIndex("date_modify")));

						jArray.put(jData);
						// Counts the added or modified entries; this drives fullSync.
						changedCount++;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		// 上传本地图片，并把路径替换为服务器返回的地址
		JSONObject jData = null;
		String orPath;
		String newPath;
		String localJsonData;
		String localJsonFile;
		JSONArray fileArray;
		int fileArrayCount;
		boolean updateTag = false;
		for (int i = 0; i < jArray.length(); i++) {
			
			try {
				jData = jArray.optJSONObject(i);
				// Rows without pics, such as flag 7 rows, go out as built.
				if (!jData.has("pics")) {
					continue;
				}				
				localJsonFile = jData.optString("pics");
				jData.remove("pics");
				updateTag = false;				
				if(TextUtils.isEmpty(localJsonFile)){
					continue;
				}
				// A parse error in pics or data skips this row's uploads, but the row is still
				// sent.
				fileArray = new JSONArray(localJsonFile);
				fileArrayCount = fileArray.length();
				localJsonData = jData.optString(
						"data");
				JSONObject localData = new JSONObject(localJsonData);
				
				String tag = jData.optString("tag", "0");
				
				for (int j = 0; j < fileArrayCount; j++) {
					orPath = fileArray.getString(j);					
					// Only entries starting with "/" are uploaded as local files; the others are
					// kept as they are.
					if (!orPath.startsWith("/")) {
						continue;
					}
					newPath = uploadFile(orPath);
					// One failed upload ends the sync with false before anything is posted, while
					// files uploaded so far are already written to NoteStore.
					if (TextUtils.isEmpty(newPath)) {
						return false;
					}
					
					//如果替换成功则更新，不替换也直接更新
					fileArray.put(j, newPath);
					replacePath(localData,orPath, newPath);
					localJsonFile = fileArray.toString();
					localJsonData = localData.toString();	
					updateTag = true;
					
					//每上传一个文件就直接更新本地数据库
					nm.updatePicsAndData(tag, localJsonFile, localJsonData);
					
				}
				
				
				//如果JSONData更新了则更新给远程服务器进行替换
				if(updateTag){
					jData.put("data", localJsonData);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		// 20 or more added or modified rows force another round after this one: 25 rows give
		// changedCount 25 and fullSync true, 19 rows do not.
		boolean fullSync = changedCount > 19;
		
		QueryParams queryParams = new QueryParams();
		queryParams.add(
				"ts",
				String.valueOf(AppPrefs.getInstance(context)
						.getRecordSynTs()));
		queryParams.add("data", jArray.toString());
		String result = SignedRequestHelper.getInstance().post(
				ApiUrls.recordSyncUrl, queryParams);
		if (TextUtils.isEmpty(result)) {
			return false;
		}

		try {
			JSONObject json = new JSONObject(result);
			JSONObject body = json.optJSONObject("body");
			if (body == null) {
				return false;
			}
			// getJSONArray throws on a missing array, so the reply then counts as failed and ts is
			// not stored.
			JSONArray resultArray = body.getJSONArray("result");
			JSONArray synArray = body.getJSONArray("syn");

			
			int resultArrayCount = resultArray== null ? 0 : resultArray.length();
			JSONObject item;

			int flag;
			String sid,tag;

			for (int i = 0; i < resultArrayCount; i++) {
				item = resultArray.getJSONObject(i);
				sid = item.optString("sid", "");
				// A missing flag counts as 5; a flag 5 entry with a non-numeric tag throws and
				// aborts the rest of the reply.
				flag = item.optInt("flag", 5);

				if (TextUtils.isEmpty(sid)) {
					continue;
				}
				
				switch (flag) {
				case 5:
					tag = item.optString("tag", "");
					if (!TextUtils.isEmpty(tag)) {
						nm.updateNoteSid(Integer.valueOf(tag),sid);
					}
					break;
				case 7:
					nm.deleteNoteBySid(sid);
					break;
				case 6:		
					nm.markNoteSynced(sid);					
					break;
				default:
					break;
				}
			}

			int synArrayCount = synArray == null ? 0:synArray.length();
			long folderId = 0;
			
			String title = "";			
			String contentString = "";
			String note_data = "";
			JSONArray images = new JSONArray();
			long date_add;
			long date_modify;
			String imgurl;
			
			for (int i = 0; i < synArrayCount; i++) {
				item = synArray.getJSONObject(i);
				sid = item.optString("sid", "");
				flag = item.optInt("flag", 5);
				if(TextUtils.isEmpty(sid)){
					continue;
				}
				
				if(flag==7){
					nm.deleteNoteBySid(sid);
				}else{
					// folder_id arrives as a sid and becomes a local id, 0 when it is empty.
					folderId = resolveFolderId(item
							.optString("folder_id"));		
					
					title = item.optString("title", "");
					note_data = item.optString("data", "");
					date_add = item.optLong("date_add", 0);
					date_modify =item.optLong("date_modify", 0);
					
					contentString = new String();
					images = new JSONArray();
					
					// Only data starting with "{" is parsed: item contents are joined into the
					// text and image paths are collected, e.g. items
					// [{"content":"a"},{"content":"b","image":{"path":"u"}}] give "ab" and ["u"];
					// other data gives "" and [].
					if(!TextUtils.isEmpty(note_data) && note_data.startsWith("{")){
						JSONObject noteData = new JSONObject(note_data);
						
						JSONArray dataItems = noteData.optJSONArray("items");
						JSONObject dataObj;
						JSONObject image;
						int itemCount = dataItems== null ? 0:dataItems.length();
						for(int j=0;j<itemCount;j++){
							dataObj = dataItems.getJSONObject(j);
							contentString+=dataObj.optString("content","");
							image = dataObj.optJSONObject("image");
							if(image!=null){
								imgurl = image.optString("path");
								if (!TextUtils.isEmpty(imgurl)){
									images.put(imgurl);
								}
							}
						}
					}					
										
					
					 nm.insertSyncedNote(sid, folderId,
							title,
							contentString,
							images.toString(),
							note_data,
							date_add,
							date_modify);	
				}
					
			}

			long ts = body.optLong("ts", 0);
			if (ts > 0) {
				AppPrefs.getInstance(context).setRecordSynTs(ts);
			}
			// Counts every syn entry, including those skipped for an empty sid, and adds up over
			// the recursive rounds.
			syncCount+=synArrayCount;

			// Another round runs with the timestamp just stored and re-sends whatever is still
			// unsynced locally. Its failure fails this sync too.
			if (!fullSync && !body.optBoolean("more", false)) {
				return true;
			}
			if (!sync()) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 把图片项中的旧路径替换为新路径
	public final boolean replacePath(JSONObject json,String orpath , String newpath) {

		JSONObject jsImg;
		JSONArray dataItems = json.optJSONArray("items");
		JSONObject dataObj;
		int itemCount = dataItems== null ? 0:dataItems.length();
		for(int j=0;j<itemCount;j++){
			try{
			dataObj = dataItems.optJSONObject(j);
			if(dataObj.optInt("style",0) == 3){
				jsImg = dataObj.optJSONObject("image");
				if(jsImg!=null && jsImg.optString("path").equals(orpath)){
					jsImg.put("path", newpath);
					return true;
				}				
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns body.url from the upload reply, or null when the reply is empty, has no body or url,
	 * or fails to parse.
	 */
	public final String uploadFile(String path) {
		QueryParams queryParams = new QueryParams();		
		String result = SignedRequestHelper.getInstance().uploadFile(
				ApiUrls.uploadFileUrl, queryParams,path);
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject js = new JSONObject(result);
				JSONObject bodyJs = js.optJSONObject("body");				
				if (null != bodyJs) {
					String str=bodyJs.optString("url");				
					if(!TextUtils.isEmpty(str)){
						return str;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
