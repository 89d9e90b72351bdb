/*
 * Posts the file at filePath through the shared signed-request helper to the upload endpoint, then
 * reads the url from the "body" object of the JSON reply before handing it on to the activity.
 */
package app.account.ui;

import android.text.TextUtils;

import cn.teldeza.water.settings.UserInfoActivity;

import net.jalvovia.QueryParams;

import app.notes.util.ApiUrls;
import app.notes.util.SignedRequestHelper;

import org.json.JSONObject;

/**
 * Uploads the file at the given path. When the reply holds its URL, that URL is passed to
 * invokeUpdateProfile as the only non-null value.
 */
public class AvatarUploadTask implements Runnable {
    public final UserInfoActivity activity;
    public final String filePath;

    public AvatarUploadTask(UserInfoActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        // No fields are added to params; only the file goes with the upload.
        QueryParams params = new QueryParams();
        String response = SignedRequestHelper.getInstance().uploadFile(ApiUrls.uploadFileUrl, params, this.filePath);
        try {
            // An empty reply, a missing body or an empty url ends the run with no call to the
            // activity. A parse error is also only printed, so the user gets no message in any of
            // these cases.
            if (!TextUtils.isEmpty(response)) {
                JSONObject obj = new JSONObject(response);
                JSONObject jsonBody = obj.optJSONObject("body");
                if (jsonBody != null) {
                    String url = jsonBody.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        UserInfoActivity.invokeUpdateProfile(this.activity, null, url, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
