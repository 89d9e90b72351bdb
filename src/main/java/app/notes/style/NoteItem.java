/*
 * Holds one note line's formatting and content and converts it to and from a JSON object. toJson
 * writes only values that differ from their defaults, and fromJson fills absent keys with those
 * same defaults, so every field written comes back equal after a round trip. style decides which
 * keys apply: 3 uses only the image block, 5 adds isDone, and 1 adds numberTag and number.
 * copyFrom moves formatting between items without touching content.
 */
package app.notes.style;

import android.text.TextUtils;
import android.view.Gravity;

import app.config.AppSettings;
import app.util.CommonUtils;

import org.json.JSONObject;

public class NoteItem {
    /**
     * This is an instance constant; the textSize default, toJson's omission test and fromJson's
     * fallback all use it.
     */
    public final int defaultTextSize = 20;
    public boolean isBold = false;
    public boolean isItalic = false;
    public boolean isUnderline = false;
    public boolean isDeleteline = false;
    // 3: image item, 5: item with done flag, 1: numbered item
    public int style = 0;
    public int textSize = defaultTextSize;
    /**
     * 0 means "use AppSettings.defaultTextColor" and is resolved in getTextColor(). An actual colour
     * value of 0 therefore cannot be stored.
     */
    public int textColor = 0;
    public int textGravity = Gravity.START;
    public int numberTag;
    /**
     * The default of 1 matches fromJson's fallback for a missing number.
     */
    public int number = 1;
    public String content = "";
    public boolean isDone = false;
    public static class ImageInfo {
        public String path = "";
        public int width;
        public int height;
    }
    /**
     * Null until an image item sets it; while it is null, toJson writes no image block even for
     * style 3.
     */
    public ImageInfo image;
    public int getTextColor() {
        // AppSettings.defaultTextColor is read at call time, so items holding 0 follow any later
        // change to it.
        return textColor == 0 ? AppSettings.defaultTextColor : textColor;
    }
    public void setTextColor(int color) {
        // Storing the session colour as 0 makes the item follow any later change of
        // AppSettings.defaultTextColor.
        textColor = color == AppSettings.defaultTextColor ? 0 : color;
    }
    /**
     * Copies formatting only: content, isDone and image keep this item's own values. A null source
     * leaves the item unchanged.
     */
    public void copyFrom(NoteItem in) {
        if (in == null) {
            return;
        }
        isBold = in.isBold;
        isItalic = in.isItalic;
        isUnderline = in.isUnderline;
        isDeleteline = in.isDeleteline;
        style = in.style;
        textSize = in.textSize;
        textColor = in.textColor;
        textGravity = in.textGravity;
        numberTag = in.numberTag;
        number = in.number;
    }

    public void fromJson(JSONObject in) {
        if (in == null) {
            return;
        }
        String temp;
        // A missing style reads as 0, a plain text item.
        style = in.optInt("style");
        // For style 3 only the image is read, and the text fields keep whatever values they had.
        if (style == 3) {
            JSONObject obj = in.optJSONObject("image");
            if (obj != null) {
                image = new NoteItem.ImageInfo();
                image.path = obj.optString("path");
                image.width = obj.optInt("width");
                image.height = obj.optInt("height");
            }
        } else {
            isBold = in.optBoolean("isBold");
            isItalic = in.optBoolean("isItalic");
            isUnderline = in.optBoolean("isUnderline");
            isDeleteline = in.optBoolean("isDeleteline");
            textSize = in.optInt("textSize", defaultTextSize);
            temp = in.optString("textColor");
            // An absent textColor key gives 0, the follow-default value. A present key is parsed
            // and stored as is, without the default-colour check that setTextColor applies.
            textColor = TextUtils.isEmpty(temp) ? 0 : CommonUtils.parseColor(temp);
            temp = in.optString("textGravity");
            // Any textGravity other than end or center, including an absent key, becomes START.
            textGravity = temp.equals("end") ? Gravity.END
                            : temp.equals("center") ? Gravity.CENTER : Gravity.START;
            content = in.optString("content");
            if (style == 5) {
                isDone = in.optBoolean("isDone");
            } else if (style == 1) {
                numberTag = in.optInt("numberTag");
                // number falls back to 1, matching its field default; numberTag falls back to 0.
                number = in.optInt("number", 1);
            }
        }
    }

    public JSONObject toJson() {
        JSONObject out = new JSONObject();
        try {
            out.put("style", style);
            if (style == 3) {
                if (image != null) {
                    JSONObject obj = new JSONObject();
                    obj.put("path", image.path);
                    // A width or height of 0 or less is left out, and fromJson reads it back as 0.
                    if (image.width > 0) {
                        obj.put("width", image.width);
                    }
                    if (image.height > 0) {
                        obj.put("height", image.height);
                    }
                    out.put("image", obj);
                }
            } else {
                // Defaults are left out, and fromJson's fallbacks restore them. For example, a
                // plain item at size 20 with START gravity and colour 0 serialises as
                // {"style":0,"content":"hi"}.
                if (isBold) {
                    out.put("isBold", isBold);
                }
                if (isItalic) {
                    out.put("isItalic", isItalic);
                }
                if (isUnderline) {
                    out.put("isUnderline", isUnderline);
                }
                if (isDeleteline) {
                    out.put("isDeleteline", isDeleteline);
                }
                if (textSize != defaultTextSize) {
                    out.put("textSize", textSize);
                }
                // 0 means the default colour and is written as no key, so the item still follows
                // the default after it is reloaded.
                if (textColor != 0) {
                    out.put("textColor", CommonUtils.colorToHex(textColor));
                }
                // START writes no key, and fromJson reads a missing key back as START.
                if (textGravity == Gravity.END) {
                    out.put("textGravity", "end");
                } else if (textGravity == Gravity.CENTER) {
                    out.put("textGravity", "center");
                }
                // content is written even when it is empty.
                out.put("content", content);
                if (style == 5) {
                    // isDone is written even when false, unlike the formatting flags above.
                    out.put("isDone", isDone);
                } else if (style == 1) {
                    out.put("numberTag", numberTag);
                    out.put("number", number);
                }
            }
        } catch (Exception e) {
            // On failure, the partly filled object is still returned.
            e.printStackTrace();
        }
        return out;
    }
}
