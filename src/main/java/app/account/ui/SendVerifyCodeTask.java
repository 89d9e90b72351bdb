package app.account.ui;

import android.os.Message;
import android.text.TextUtils;

import cn.teldeza.water.settings.VerifyPhoneActivity;

import net.jalvovia.QueryParams;

import app.notes.util.ApiUrls;
import app.notes.util.SignedRequestHelper;

import org.json.JSONObject;

/**
 * Requests an SMS code for the current account. No phone is added to the params, unlike
 * LoginSendCodeTask.
 */
public class SendVerifyCodeTask implements Runnable {
    public final VerifyPhoneActivity activity;

    public SendVerifyCodeTask(VerifyPhoneActivity activity2) {
        this.activity = activity2;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // Skipped while the countdown is above 0, so no resend starts before the 60-second
            // wait ends. Message 1 shows the progress container before the request.
            if (VerifyPhoneActivity.getCountdown(this.activity) <= 0) {
                this.activity.handler.sendEmptyMessage(1);
                QueryParams params = new QueryParams();
                String response = SignedRequestHelper.getInstance().post(ApiUrls.smsUrl, params);
                int res = 0;
                // The fallback text is used for an empty response or one that cannot be read. A
                // reply without "desc" gives an empty string, which the handler still toasts
                // because it is not null.
                String desc = "发送验证码失败";
                if (!TextUtils.isEmpty(response)) {
                    JSONObject obj = new JSONObject(response);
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
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.handler.sendMessage(this.activity.handler.obtainMessage(2, "发送验证码失败"));
        }
    }
}
