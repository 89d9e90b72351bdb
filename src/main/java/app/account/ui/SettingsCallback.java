package app.account.ui;

import cn.teldeza.water.settings.SettingsActivity;

public class SettingsCallback implements AccountSession.ResultListener {
    public final SettingsActivity settingsActivity;

    public SettingsCallback(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onLoginResult(String str, String str2) {
        SettingsActivity.getNickView(this.settingsActivity).setText(str);
        SettingsActivity.getAvatarView(this.settingsActivity).loadImage(str2);
    }
}
