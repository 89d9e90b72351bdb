/*
 * Holds one note row for the list and fills it from a database cursor, deriving a title when none
 * is stored and masking the description of encrypted notes.
 */
package app.feed.adapter;

import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Note {
    public static final String KeyId = "noteId";
    public static final String KeyFolderId = "folderId";

    public long id;
    public String title;
    public String desc;
    public JSONArray pictures;
    public String dateText;
    public long dateAdd;
    public boolean encrypted = false;

    /**
     * Any exception is printed and swallowed, so fields read before the failure keep their new
     * values and later ones keep their old ones.
     */
    public void loadFromCursor(Cursor cursor) {
        try {
            id = cursor.getLong(cursor.getColumnIndex("id"));
            title = cursor.getString(cursor.getColumnIndex("title"));
            desc = cursor.getString(cursor.getColumnIndex("desc"));
            // without a title, a long description lends its first characters
            if (TextUtils.isEmpty(title)) {
                // Example: an empty title and a 40-character description give a title of
                // characters 0 to 14 and a description of the remaining 25; 30 characters or fewer
                // get the fixed placeholder title.
                if (TextUtils.isEmpty(desc) || desc.length() <= 30) {
                    title = "无标题记录";
                } else {
                    title = desc.substring(0, 15);
                    desc = desc.substring(15);
                }
            }
            String pics = cursor.getString(cursor.getColumnIndex("pics"));
            // Empty or null pics leaves pictures untouched, which is null for a new Note.
            if (!TextUtils.isEmpty(pics)) {
                pictures = new JSONArray(pics);
            }
            dateAdd = cursor.getLong(cursor.getColumnIndex("date_add"));
            String data = cursor.getString(cursor.getColumnIndex("data"));
            if (!TextUtils.isEmpty(data)) {
                JSONObject dataJson = new JSONObject(data);
                encrypted = dataJson.optInt("encrypt", 0) == 1;
            }
            if (encrypted) {
                desc = "已加密，请输入密码后查看";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
