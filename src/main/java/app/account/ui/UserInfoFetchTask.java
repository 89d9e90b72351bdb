/*
 * Thread started by AccountSession.startUserInfoFetch. When a uid is stored, it fetches the user
 * info and writes uid, icon, body JSON and recordpwd back to the session's prefs. It then hands
 * nick and icon to the profile callback through ProfileResultTask posted with runOnUiThread.
 */
package app.account.ui;

import android.text.TextUtils;

import net.jalvovia.QueryParams;

import app.notes.util.ApiUrls;
import app.notes.util.SignedRequestHelper;

import org.json.JSONObject;

public class UserInfoFetchTask extends Thread {
    public final AccountSession session;

    public UserInfoFetchTask(AccountSession session2) {
        this.session = session2;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        try {
            // With no stored uid, no request is made at all.
            if (!TextUtils.isEmpty(AccountSession.getAccount(this.session).getUserUid())) {
                QueryParams params = new QueryParams();
                String response = SignedRequestHelper.getInstance().post(ApiUrls.userInfoUrl, params);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject obj = new JSONObject(response);
                    // A non-200 status, an empty reply or a parse error leaves the prefs unchanged
                    // and calls nothing. Errors are only printed.
                    if (obj.optInt("status", 0) == 200) {
                        // A status-200 reply with no "body" throws on the next line and is caught
                        // the same way.
                        JSONObject jsonBody = obj.optJSONObject("body");
                        String uid = jsonBody.optString("uid", "");
                        String icon = jsonBody.optString("icon", "");
                        String nick = jsonBody.optString("nick", "");
                        AccountSession.getAccount(this.session).setUserUid(uid);
                        AccountSession.getAccount(this.session).setUserIcon(icon);
                        AccountSession.getAccount(this.session).setUserInfo(jsonBody.toString());
                        AccountSession.getAccount(this.session).setUserRecordPwd(jsonBody.optString("recordpwd", ""));
                        // The prefs are written whether or not there is a callback. The callback
                        // only decides whether the UI is updated.
                        if (AccountSession.getProfileCallback(this.session) != null) {
                            AccountSession.getActivity(this.session).runOnUiThread(new ProfileResultTask(this, nick, icon));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
