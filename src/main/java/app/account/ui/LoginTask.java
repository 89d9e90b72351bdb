/*
 * Thread that posts the phone and code to the login endpoint and stores the returned account
 * fields in AppPrefs on status 200. It reports to the login handler with 1 before the request, 5
 * on success, or 2 with a text.
 */
package app.account.ui;

import android.os.Message;
import android.text.TextUtils;

import cn.teldeza.water.settings.LoginActivity;

import net.jalvovia.QueryParams;

import app.core.AppPrefs;
import app.notes.util.ApiUrls;
import app.notes.util.SignedRequestHelper;

import org.json.JSONObject;

public class LoginTask extends Thread {
    public final String code;
    public final LoginActivity activity;
    public final String phone;

    public LoginTask(LoginActivity activity2, String phone2, String code2) {
        this.activity = activity2;
        this.phone = phone2;
        this.code = code2;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        try {
            // Every later path ends by sending either 5 or 2, so the progress layout shown by 1 is
            // always followed by one of them.
            this.activity.handler.sendEmptyMessage(1);
            QueryParams params = new QueryParams();
            params.add("phone", this.phone);
            params.add("code", this.code);
            String response = SignedRequestHelper.getInstance().post(ApiUrls.loginUrl, params);
            int res = 0;
            String desc = "登录失败";
            if (!TextUtils.isEmpty(response)) {
                JSONObject obj = new JSONObject(response);
                res = obj.optInt("status", 0);
                desc = obj.optString("desc", "");
                if (res == 200) {
                    // If a status-200 reply has no "body", the next line throws. The catch then
                    // sends 2 with the fallback text before any pref is written.
                    JSONObject jsonBody = obj.optJSONObject("body");
                    String uid = jsonBody.optString("uid", "");
                    String icon = jsonBody.optString("icon", "");
                    String pwdstr = jsonBody.optString("recordpwd", "");
                    // uid, icon, the full body JSON and recordpwd are each saved, with empty
                    // strings for missing keys. desc was still read from the reply above.
                    AppPrefs app = AppPrefs.getInstance(this.activity.getApplicationContext());
                    app.setUserUid(uid);
                    app.setUserIcon(icon);
                    app.setUserInfo(jsonBody.toString());
                    app.setUserRecordPwd(pwdstr);
                }
            }
            // res stays 0 on an empty response, so that path sends message 2 with the fallback
            // text, as does a reply that cannot be read.
            if (res == 200) {
                this.activity.handler.sendEmptyMessage(5);
                return;
            }
            Message msg = new Message();
            msg.what = 2;
            msg.obj = desc;
            this.activity.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.handler.sendMessage(this.activity.handler.obtainMessage(2, "登录失败"));
        }
    }
}
