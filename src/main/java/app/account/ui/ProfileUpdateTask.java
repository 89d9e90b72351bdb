/*
 * Posts only the non-empty values among nick, icon and sex to the user-info update endpoint. It
 * then tells the activity's handler 1 for success or 2 for failure.
 */
package app.account.ui;

import android.text.TextUtils;

import cn.teldeza.water.settings.UserInfoActivity;

import net.jalvovia.QueryParams;

import app.notes.util.ApiUrls;
import app.notes.util.SignedRequestHelper;

import org.json.JSONObject;

public class ProfileUpdateTask implements Runnable {
    public final String nick;
    public final UserInfoActivity activity;
    public final String icon;
    public final String sex;

    public ProfileUpdateTask(UserInfoActivity activity, String nick2, String icon2, String sex2) {
        this.activity = activity;
        this.nick = nick2;
        this.icon = icon2;
        this.sex = sex2;
    }

    @Override // java.lang.Runnable
    public void run() {
        QueryParams params = new QueryParams();
        // Each field is optional. A null or empty value leaves its key out, so a call with only
        // icon set sends just "icon".
        if (!TextUtils.isEmpty(this.nick)) {
            params.add("nick", this.nick);
        }
        if (!TextUtils.isEmpty(this.icon)) {
            params.add("icon", this.icon);
        }
        if (!TextUtils.isEmpty(this.sex)) {
            params.add("sex", this.sex);
        }
        // The POST sits before the try, so the catch below covers only the parsing and the handler
        // calls.
        String response = SignedRequestHelper.getInstance().post(ApiUrls.updateUserInfoUrl, params);
        try {
            // Status 200 sends message 1 to the activity handler. Any other status, including a
            // missing one (default 0), an empty response or a parse error sends 2.
            if (!TextUtils.isEmpty(response) && new JSONObject(response).optInt("status", 0) == 200) {
                this.activity.handler.sendEmptyMessage(1);
            } else {
                this.activity.handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.handler.sendEmptyMessage(2);
        }
    }
}
