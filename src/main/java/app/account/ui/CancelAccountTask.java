/*
 * Sends the account-deletion request and reports the outcome to the activity's handler. Message 3
 * means success and message 4 means failure.
 */
package app.account.ui;

import android.text.TextUtils;

import app.notes.util.ApiUrls;
import app.notes.util.SignedRequestHelper;
import cn.teldeza.water.settings.UserInfoActivity;
import net.jalvovia.QueryParams;

import org.json.JSONObject;

public class CancelAccountTask implements Runnable {
    public final UserInfoActivity userInfo;

    public CancelAccountTask(UserInfoActivity userInfoActivity) {
        this.userInfo = userInfoActivity;
    }

    @Override
    public void run() {
        String post = SignedRequestHelper.getInstance().post(ApiUrls.deleteUserUrl, new QueryParams());
        try {
            // Success needs a non-empty body whose JSON status is 200. A missing status defaults
            // to 0 and counts as failure. A parse error goes to the catch, which also sends 4.
            if (!TextUtils.isEmpty(post) && new JSONObject(post).optInt("status", 0) == 200) {
                this.userInfo.handler.sendEmptyMessage(3);
            } else {
                this.userInfo.handler.sendEmptyMessage(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.userInfo.handler.sendEmptyMessage(4);
        }
    }
}
