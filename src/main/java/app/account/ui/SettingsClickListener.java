/*
 * Routes taps on the settings screen's rows to their targets. Most rows open an activity through
 * the shared startActivity call. The account row starts either login or profile editing for a
 * result, and option_third asks the activity to compose an email. Unknown ids do nothing.
 */
package app.account.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.core.AppPrefs;
import app.notes.util.ApiUrls;
import cn.teldeza.water.R;
import cn.teldeza.water.settings.AboutActivity;
import cn.teldeza.water.settings.LoginActivity;
import cn.teldeza.water.settings.RecordPwdActivity;
import cn.teldeza.water.settings.SettingsActivity;
import cn.teldeza.water.settings.UserInfoActivity;
import cn.teldeza.water.settings.WebViewActivity;

public class SettingsClickListener implements View.OnClickListener {
    public final SettingsActivity settingsActivity;

    public SettingsClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Each case that breaks leaves a ready intent for the shared startActivity call below.
            // Cases that return handle the tap themselves.
            case R.id.settings_backlayout:
                intent = new Intent(this.settingsActivity.getApplicationContext(), AboutActivity.class);
                break;
            case R.id.option_first /*2131231007*/:
                intent = new Intent(this.settingsActivity.getApplicationContext(), WebViewActivity.class);
                // Both web pages are built from the static base URL plus a fixed path and passed
                // under the "url" extra.
                intent.putExtra("url", ApiUrls.staticUrl + "/web/agreement.html");
                break;
            case R.id.option_second /*2131231008*/:
                intent = new Intent(this.settingsActivity.getApplicationContext(), WebViewActivity.class);
                intent.putExtra("url", ApiUrls.staticUrl + "/web/privacy.html");
                break;
            case R.id.option_third:
                SettingsActivity.invokeSendEmail(this.settingsActivity);
                return;
            case R.id.settings_clearrecent:
                // settings_clearrecent opens the record password screen.
                intent = new Intent(this.settingsActivity.getApplicationContext(), RecordPwdActivity.class);
                break;
            case R.id.settings_account:
                // Branches on whether a user id is stored. With none, the login screen starts with
                // requestLogin; otherwise the profile screen starts with requestEdit. The two
                // results can then be told apart by request code.
                if (TextUtils.isEmpty(AppPrefs.getInstance(this.settingsActivity.getApplicationContext()).getUserUid())) {
                    this.settingsActivity.startActivityForResult(new Intent(this.settingsActivity.getApplicationContext(), LoginActivity.class), this.settingsActivity.requestLogin);
                    return;
                }
                this.settingsActivity.startActivityForResult(new Intent(this.settingsActivity.getApplicationContext(), UserInfoActivity.class), this.settingsActivity.requestEdit);
                return;
            default:
                return;
        }
        this.settingsActivity.startActivity(intent);
    }
}
