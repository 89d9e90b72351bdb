/*
 * Receives a loaded profile from AccountSession and shows the nickname and avatar on the settings
 * screen. The icon value goes to loadImage exactly as received.
 */
package app.account.ui;

import cn.teldeza.water.settings.SettingsActivity;

public class SettingsCallback implements AccountSession.ResultListener {
    public final SettingsActivity settingsActivity;

    public SettingsCallback(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onProfileLoaded(String nick, String icon) {
        SettingsActivity.getNickView(this.settingsActivity).setText(nick);
        SettingsActivity.getAvatarView(this.settingsActivity).loadImage(icon);
    }
}
