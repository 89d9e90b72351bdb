/*
 * Sends the new record password to the server as the recordpwd field. Only on a JSON status of 200
 * does it store the password locally and post message 3 to the pad's handler. Every other outcome,
 * including an empty reply or a parse error, posts message 4.
 */
package app.account.ui;

import android.text.TextUtils;

import app.notes.util.ApiUrls;
import app.notes.util.SignedRequestHelper;
import net.jalvovia.QueryParams;

import org.json.JSONObject;

public class PwdSaveTask implements Runnable {
    public final PasswordPad pad;
    public final String password;

    public PwdSaveTask(PasswordPad passwordPad, String str) {
        this.pad = passwordPad;
        this.password = str;
    }

    @Override
    public void run() {
        QueryParams queryParams = new QueryParams();
        queryParams.add("recordpwd", this.password);
        String postSigned = SignedRequestHelper.getInstance().post(ApiUrls.updateUserInfoUrl, queryParams);
        try {
            if (!TextUtils.isEmpty(postSigned)) {
                if (new JSONObject(postSigned).optInt("status", 0) == 200) {
                    // The password is stored locally before message 3 is sent, so a later
                    // verification already sees the new value.
                    PasswordPad.getPwdStore(this.pad).setUserRecordPwd(this.password);
                    this.pad.handler.sendEmptyMessage(3);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.pad.handler.sendEmptyMessage(4);
    }
}
