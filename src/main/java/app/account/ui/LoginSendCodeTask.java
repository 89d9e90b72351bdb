/*
 * Asks the SMS endpoint to send a code to the given phone and reports to the login handler. It
 * sends 1 before the POST, 3 on status 200, and otherwise 2 carrying the text to toast.
 */
package app.account.ui;

import android.os.Message;
import android.text.TextUtils;

import cn.teldeza.water.settings.LoginActivity;

import net.jalvovia.QueryParams;

import app.notes.util.ApiUrls;
import app.notes.util.SignedRequestHelper;

import org.json.JSONObject;

public class LoginSendCodeTask implements Runnable {
    public final LoginActivity activity;
    public final String phone;

    public LoginSendCodeTask(LoginActivity activity2, String phone2) {
        this.activity = activity2;
        this.phone = phone2;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // Sent before the blocking network call so the progress layout is shown while the call
            // runs.
            this.activity.handler.sendEmptyMessage(1);
            QueryParams params = new QueryParams();
            params.add("phone", this.phone);
            String response = SignedRequestHelper.getInstance().post(ApiUrls.smsUrl, params);
            int res = 0;
            // The fallback is used for an empty response or one that cannot be read. Otherwise
            // desc is the server's text, possibly empty.
            String desc = "发送验证码失败";
            if (!TextUtils.isEmpty(response)) {
                JSONObject obj = new JSONObject(response);
                // A reply with no "status" reads as 0 and so is treated as a failure.
                res = obj.optInt("status", 0);
                desc = obj.optString("desc", "");
            }
            if (res == 200) {
                this.activity.handler.sendEmptyMessage(3);
                return;
            }
            Message msg = new Message();
            msg.what = 2;
            msg.obj = desc;
            this.activity.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the block, a JSON parse error included, still sends 2 with the
            // fallback text. That message hides the progress layout again.
            this.activity.handler.sendMessage(this.activity.handler.obtainMessage(2, "发送验证码失败"));
        }
    }
}
