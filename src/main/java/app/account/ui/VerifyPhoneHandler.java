/*
 * Updates the phone-verify screen from numbered messages. 1 shows the progress container and 2
 * hides it and toasts any text. 3 starts a 60-second resend countdown on the get-code button, 4
 * ticks that countdown, and 5 finishes with RESULT_OK.
 */
package app.account.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.teldeza.water.settings.VerifyPhoneActivity;

import app.util.CommonUtils;

public class VerifyPhoneHandler extends Handler {
    public final VerifyPhoneActivity activity;

    public VerifyPhoneHandler(VerifyPhoneActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                VerifyPhoneActivity.getContainer(this.activity).setVisibility(View.VISIBLE);
                return;
            case 2:
                VerifyPhoneActivity.getContainer(this.activity).setVisibility(View.GONE);
                Object obj = msg.obj;
                if (obj != null) {
                    // msg.obj is cast to String, so senders must put only text there. A null obj
                    // just hides the container.
                    CommonUtils.showToast(this.activity.getApplicationContext(), (String) obj);
                    return;
                }
                return;
            case 3:
                VerifyPhoneActivity.getContainer(this.activity).setVisibility(View.GONE);
                // While this count is above 0, SendVerifyCodeTask skips its request, because it
                // posts only when the countdown is 0 or less.
                VerifyPhoneActivity.setCountdown(this.activity, 60);
                VerifyPhoneActivity.getGetCodeButton(this.activity).setText(VerifyPhoneActivity.getCountdown(this.activity) + "秒");
                // The tick is queued through the activity's handler field, one second later.
                this.activity.handler.sendEmptyMessageDelayed(4, 1000);
                return;
            case 4:
                // Each tick decrements and then checks, so 60 one-second ticks bring the count to
                // 0. At that point the label returns to the send-code text and the chain stops.
                VerifyPhoneActivity.decrementCountdown(this.activity);
                if (VerifyPhoneActivity.getCountdown(this.activity) <= 0) {
                    VerifyPhoneActivity.getGetCodeButton(this.activity).setText("发送验证码");
                    return;
                }
                VerifyPhoneActivity.getGetCodeButton(this.activity).setText(VerifyPhoneActivity.getCountdown(this.activity) + "秒");
                this.activity.handler.sendEmptyMessageDelayed(4, 1000);
                return;
            case 5:
                CommonUtils.showToast(this.activity.getApplicationContext(), "验证成功");
                // RESULT_OK is set for the caller before the activity finishes.
                this.activity.setResult(Activity.RESULT_OK);
                this.activity.finish();
                return;
            default:
                return;
        }
    }
}
