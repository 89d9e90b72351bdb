/*
 * Runs on a worker thread and maps each entry of the response's body.list array to one NoteItem,
 * keeping the entries in order. An entry of type 1 becomes an image item with style 3, its pic
 * path and an optional size. Any other type becomes a text item with its text and an optional font
 * colour, bold flag and gravity. The body's title, or an empty string, is passed to
 * RecordSaver.save together with the link.
 */
package app.core;

import android.text.TextUtils;
import android.view.Gravity;

import app.folder.model.NoteId;
import app.notes.style.NoteItem;
import app.notes.util.ApiUrls;
import app.notes.util.SignedRequestHelper;
import app.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import net.jalvovia.QueryParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the parsed content of link, converts it into NoteItems and saves them under noteId
 * with the title. It then posts a NoteId event.
 */
public class LinkFetchTask implements Runnable {

    private final String link;
    private final long noteId;
    private final RecordSaver owner;

    public LinkFetchTask(RecordSaver owner, String link, long noteId) {
        this.owner = owner;
        this.link = link;
        this.noteId = noteId;
    }

    @Override
    public void run() {
        try {
            final QueryParams params = new QueryParams();
            params.add("link", link);
            final String res = SignedRequestHelper.getInstance().post(
                ApiUrls.htmlContentUrl, params);
            // A response that does not parse as a JSON object throws here and ends in the catch
            // below, with nothing saved.
            JSONObject json = new JSONObject(res);
            if (!json.has("body")) {
                return;
            }
            final JSONObject body = json.optJSONObject("body");
            if (!body.has("list")) {
                return;
            }
            final String title = body.optString("title", "");
            final ArrayList<NoteItem> contents = new ArrayList<NoteItem>();
            final JSONArray contentObj = body.optJSONArray("list");
            // s caches the array length. An entry that is not an object gives null from
            // optJSONObject, and the next line then throws, ending the run without saving
            // anything.
            for (int i = 0, s = contentObj.length(); i < s; i++) {
                final JSONObject itemObj = contentObj.optJSONObject(i);
                NoteItem itemData;
                if (itemObj.optInt("type", 0) == 1) {
                    itemData = new NoteItem();
                    // image item
                    itemData.style = 3;
                    itemData.image = new NoteItem.ImageInfo();
                    itemData.image.path = itemObj.optString("pic", "");
                    final JSONObject sizeObj = itemObj.optJSONObject("size");
                    if (sizeObj != null) {
                        int w = sizeObj.optInt("w");
                        int h = sizeObj.optInt("h");
                        // The size is kept only when both w and h are non-zero; otherwise the
                        // image width and height stay 0.
                        if (w != 0 && h != 0) {
                            itemData.image.width = w;
                            itemData.image.height = h;
                        }
                    }
                } else {
                    itemData = new NoteItem();
                    itemData.content = itemObj.optString("text", "");
                    final JSONObject fontObj = itemObj.optJSONObject("font");
                    if (fontObj != null) {
                        // font color
                        String color = fontObj.optString("color", "");
                        if (!TextUtils.isEmpty(color)) {
                            // setTextColor stores a colour equal to AppSettings.defaultTextColor
                            // as 0, so such text keeps following the default.
                            itemData.setTextColor(CommonUtils.parseColor(color));
                        }
                        // bold
                        itemData.isBold = (fontObj.optInt("bold", 0) == 1);
                        // gravity
                        int hori = fontObj.optInt("gravity", 0);
                        // Gravity code 1 means center and 2 means end. Code 0, an absent key or
                        // any other value keeps NoteItem's START default.
                        if (hori == 1) {
                            itemData.textGravity = Gravity.CENTER;
                        } else if (hori == 2) {
                            itemData.textGravity = Gravity.END;
                        }
                    }
                }
                contents.add(itemData);
            }
            // An empty list saves nothing and posts no event.
            if (contents.size() > 0) {
                owner.save(noteId, title, contents, link);
                // The event is posted from this worker thread, after save has returned.
                EventBus.getDefault().post(new NoteId(noteId));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
