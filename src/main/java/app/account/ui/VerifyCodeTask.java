package app.account.ui;

import android.os.Message;
import android.text.TextUtils;

import cn.teldeza.water.settings.VerifyPhoneActivity;

import net.jalvovia.QueryParams;

import app.notes.util.ApiUrls;
import app.notes.util.SignedRequestHelper;

import org.json.JSONObject;

/**
 * Posts the entered code to the phone-verify endpoint. It sends 1 before the request, then 5 on
 * status 200. Otherwise it sends 2 with the server's "desc", or with the fallback text when the
 * response is empty or cannot be read.
 */
public class VerifyCodeTask extends Thread {
    public final VerifyPhoneActivity activity;
    public final String code;

    public VerifyCodeTask(VerifyPhoneActivity activity2, String code2) {
        this.activity = activity2;
        this.code = code2;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        try {
            // There is no countdown guard here.
            this.activity.handler.sendEmptyMessage(1);
            QueryParams params = new QueryParams();
            params.add("code", this.code);
            String response = SignedRequestHelper.getInstance().post(ApiUrls.verifyPhoneUrl, params);
            int res = 0;
            String desc = "验证失败";
            if (!TextUtils.isEmpty(response)) {
                JSONObject obj = new JSONObject(response);
                res = obj.optInt("status", 0);
                desc = obj.optString("desc", "");
            }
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
            this.activity.handler.sendMessage(this.activity.handler.obtainMessage(2, "验证失败"));
        }
    }
}
