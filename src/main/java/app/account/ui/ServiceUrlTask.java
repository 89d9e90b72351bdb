package app.account.ui;

import android.text.TextUtils;

import cn.teldeza.water.settings.UserInfoActivity;

import net.jalvovia.QueryParams;

import app.notes.util.ApiUrls;
import app.notes.util.SignedRequestHelper;

import org.json.JSONObject;

/**
 * Requests a file URL for the given endpoint. When the reply holds one, it is passed to
 * invokeUpdateProfile as the only non-null value.
 */
public class ServiceUrlTask implements Runnable {
    public final UserInfoActivity activity;
    public final String endpoint;

    public ServiceUrlTask(UserInfoActivity activity, String endpoint) {
        this.activity = activity;
        this.endpoint = endpoint;
    }

    @Override
    public void run() {
        QueryParams params = new QueryParams();
        String response = SignedRequestHelper.getInstance().uploadFile(ApiUrls.uploadFileUrl, params, this.endpoint);
        try {
            // A null or empty response, a missing "body" object or an empty "url" all end the task
            // with no update. Parse errors are only printed.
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
