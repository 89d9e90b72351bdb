/*
 * Takes the profile fetched by AccountSession and writes the name and avatar straight into the
 * fragment's views. Because it touches views, the callback has to arrive on the main thread.
 */
package app.mine;

import app.account.ui.AccountSession;

public class ProfileUpdateListener implements AccountSession.ResultListener {
    public final MineFragment fragment;

    public ProfileUpdateListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProfileLoaded(String userName, String headImg) {
        MineFragment.getNickNameView(this.fragment).setText(userName);
        MineFragment.getAvatarView(this.fragment).loadImage(headImg);
    }
}
