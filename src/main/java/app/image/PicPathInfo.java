/*
 * Holds a picture's path and pixel size, and converts them to and from a JSON object with keys
 * "path", "width" and "height". The output of toString can be read back with parseJson.
 */
package app.image;

import android.text.TextUtils;

import org.json.JSONObject;

public class PicPathInfo {

    public String path;
    public int width;
    public int height;

    public void parseJson(String jsonText) {
        try {
            // An empty or null text returns at once and leaves the current fields as they are.
            // Malformed JSON throws in the constructor before any field is assigned, so the fields
            // also stay unchanged then.
            if (TextUtils.isEmpty(jsonText)) {
                return;
            }
            JSONObject json = new JSONObject(jsonText);
            // A missing key gives an empty path or a size of 0, since the opt getters fall back to
            // those defaults.
            this.path = json.optString("path");
            this.width = json.optInt("width");
            this.height = json.optInt("height");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        try {
            // With no path the result is an empty string, not JSON. parseJson ignores that string,
            // so an object without a path round-trips to unchanged fields.
            if (TextUtils.isEmpty(this.path)) {
                return "";
            }
            JSONObject json = new JSONObject();
            json.put("path", this.path);
            json.put("width", this.width);
            json.put("height", this.height);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
