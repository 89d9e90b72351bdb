/*
 * Routes taps on the profile screen's rows by view id. Most rows open an activity directly;
 * agreement and privacy open the same web view activity with an address built from
 * ApiUrls.staticUrl, and the email row calls back into the fragment. The info row opens login or
 * profile editing, depending on whether a uid is stored, with request codes that the fragment
 * checks in onActivityResult. Ids with no case do nothing.
 */
package app.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.core.AppPrefs;
import app.notes.util.ApiUrls;

import cn.teldeza.water.R;
import cn.teldeza.water.settings.AboutActivity;
import cn.teldeza.water.settings.LoginActivity;
import cn.teldeza.water.settings.RecordPwdActivity;
import cn.teldeza.water.settings.UserInfoActivity;
import cn.teldeza.water.settings.WebViewActivity;

public class MineClickListener implements View.OnClickListener {

    public final MineFragment fragment;

    public MineClickListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        Intent nextIntent;

        switch (id) {
            case R.id.relative_password: {
                nextIntent = new Intent(this.fragment.getContext(), RecordPwdActivity.class);
                this.fragment.startActivity(nextIntent);
                break;
            }
            case R.id.relative_agreement: {
                nextIntent = new Intent(this.fragment.getContext(), WebViewActivity.class);
                // The web view takes its page from the url extra; agreement and privacy differ
                // only in the path.
                nextIntent.putExtra("url", ApiUrls.staticUrl + "/web/agreement.html");
                this.fragment.startActivity(nextIntent);
                break;
            }
            case R.id.relative_privacy: {
                nextIntent = new Intent(this.fragment.getContext(), WebViewActivity.class);
                nextIntent.putExtra("url", ApiUrls.staticUrl + "/web/privacy.html");
                this.fragment.startActivity(nextIntent);
                break;
            }
            case R.id.relative_email: {
                MineFragment.triggerSendEmail(this.fragment);
                break;
            }
            case R.id.relative_about: {
                nextIntent = new Intent(this.fragment.getContext(), AboutActivity.class);
                this.fragment.startActivity(nextIntent);
                break;
            }
            case R.id.relative_info: {
                // Logged in means a non-empty uid in AppPrefs, not the presence of cached profile
                // data.
                boolean isLogin = !TextUtils.isEmpty(AppPrefs.getInstance(this.fragment.getContext()).getUserUid());
                if (!isLogin) {
                    // 需要登录
                    nextIntent = new Intent(this.fragment.getContext(), LoginActivity.class);
                    // A successful login comes back under requestLogin, and the fragment then
                    // re-reads its cached profile.
                    this.fragment.startActivityForResult(nextIntent, this.fragment.requestLogin);
                } else {
                    nextIntent = new Intent(this.fragment.getContext(), UserInfoActivity.class);
                    // An OK result under requestUserInfo also makes the fragment fetch the profile
                    // again.
                    this.fragment.startActivityForResult(nextIntent, this.fragment.requestUserInfo);
                }
                break;
            }
        }
    }

}
