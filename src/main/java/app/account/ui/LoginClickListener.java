/*
 * Handles clicks on the login screen by view id: it flips agreement consent, starts login, sends a
 * code, or opens the agreement or privacy page in WebViewActivity with a "url" extra built from
 * ApiUrls.staticUrl.
 */
package app.account.ui;

import android.content.Intent;
import android.view.View;

import app.notes.util.ApiUrls;
import cn.teldeza.water.R;
import cn.teldeza.water.settings.LoginActivity;
import cn.teldeza.water.settings.WebViewActivity;

public class LoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        Intent intent;
        String str;
        // Clicks on any id not listed below return with no effect.
        switch (v.getId()) {
            case R.id.login_formlayout:
                // Flips consent and sets the icon to match: app_back when agreed, app_back2
                // otherwise.
                LoginActivity.setAgreed(this.activity, !LoginActivity.isAgreed(this.activity));
                LoginActivity.getIconView(this.activity).setImageResource(LoginActivity.isAgreed(this.activity) ? R.drawable.app_back : R.drawable.app_back2);
                return;
            case R.id.login_switch:
                // The input-ready flag is set by LoginTextWatcher. While it is false, the click is
                // ignored.
                if (LoginActivity.isInputReady(this.activity)) {
                    LoginActivity.invokeLogin(this.activity);
                    return;
                }
                return;
            case R.id.login_sendcode:
                // This listener applies no guard before asking for a code.
                LoginActivity.invokeSendCode(this.activity);
                return;
            case R.id.userAgreement:
                Intent i = new Intent(this.activity.getApplicationContext(), WebViewActivity.class);
                i.putExtra("url", ApiUrls.staticUrl + "/web/agreement.html");
                this.activity.startActivity(i);
                return;
            // This case breaks out of the switch instead of returning, so the shared lines after
            // the switch add the url and start the activity. It is the only case that assigns
            // intent and str.
            case R.id.userPrivacy:
                intent = new Intent(this.activity.getApplicationContext(), WebViewActivity.class);
                str = ApiUrls.staticUrl + "/web/privacy.html";
                break;
            default:
                return;
        }
        intent.putExtra("url", str);
        this.activity.startActivity(intent);
    }
}
