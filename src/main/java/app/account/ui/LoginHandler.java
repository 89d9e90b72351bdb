/*
 * Updates the login screen from numbered messages sent by LoginSendCodeTask and LoginTask. 1 shows
 * the progress layout and 2 hides it and toasts any text. 3 starts a 60-second resend countdown on
 * the send-code view, 4 ticks that countdown, and 5 completes a successful login.
 */
package app.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.teldeza.water.service.SynService;
import cn.teldeza.water.settings.LoginActivity;

import app.notebook.db.NoteDefaults;
import app.util.CommonUtils;

public class LoginHandler extends Handler {
    public final LoginActivity activity;

    public LoginHandler(LoginActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                LoginActivity.getProgressLayout(this.activity).setVisibility(View.VISIBLE);
                return;
            case 2:
                LoginActivity.getProgressLayout(this.activity).setVisibility(View.GONE);
                Object obj = msg.obj;
                if (obj != null) {
                    // msg.obj is cast to String, so senders must put only text there. A null obj
                    // just hides the progress layout.
                    CommonUtils.showToast(this.activity.getApplicationContext(), (String) obj);
                    return;
                }
                return;
            case 3:
                LoginActivity.getProgressLayout(this.activity).setVisibility(View.GONE);
                // The label shows the count followed by the seconds character, and the first tick
                // is queued one second later.
                LoginActivity.setCountdown(this.activity, 60);
                LoginActivity.getSendCodeView(this.activity).setText(LoginActivity.getCountdown(this.activity) + "秒");
                // The tick goes through the activity's handler field, not through this, so it
                // reaches whatever handler that field holds.
                this.activity.handler.sendEmptyMessageDelayed(4, 1000);
                return;
            case 4:
                // Each tick decrements first and then checks. From 60 this takes 60 ticks, about a
                // minute. At 0 or below the label goes back to the send-code text and no further
                // tick is queued.
                LoginActivity.decrementCountdown(this.activity);
                if (LoginActivity.getCountdown(this.activity) <= 0) {
                    LoginActivity.getSendCodeView(this.activity).setText("发送验证码");
                    return;
                }
                LoginActivity.getSendCodeView(this.activity).setText(LoginActivity.getCountdown(this.activity) + "秒");
                this.activity.handler.sendEmptyMessageDelayed(4, 1000);
                return;
            case 5:
                // After login, the default sids are refreshed before the sync service starts.
                // RESULT_OK is then set and the activity finishes.
                NoteDefaults.updateDefaultSids(this.activity.getApplicationContext());
                CommonUtils.showToast(this.activity.getApplicationContext(), "登录成功");
                this.activity.startService(new Intent(this.activity.getApplicationContext(), SynService.class));
                this.activity.setResult(Activity.RESULT_OK);
                this.activity.finish();
                return;
            default:
                return;
        }
    }
}
