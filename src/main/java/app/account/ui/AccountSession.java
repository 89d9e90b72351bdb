package app.account.ui;

import android.app.Activity;

import app.core.AppPrefs;

/**
 * Holds the activity, profile callback and prefs for one user-info fetch. The static getters let the
 * fetch tasks reach these fields.
 */
public class AccountSession {
    public Activity activity;
    public ResultListener profileCallback;
    public AppPrefs account;

    public AccountSession(Activity activity, ResultListener profileCallback) {
        this.activity = activity;
        this.profileCallback = profileCallback;
        // The prefs are obtained with the application context, not the activity itself.
        this.account = AppPrefs.getInstance(activity.getApplicationContext());
    }

    public interface ResultListener {
        void onProfileLoaded(String nick, String icon);
    }

    public static AppPrefs getAccount(AccountSession session) {
        return session.account;
    }

    public static ResultListener getProfileCallback(AccountSession session) {
        return session.profileCallback;
    }

    public static Activity getActivity(AccountSession session) {
        return session.activity;
    }

    /**
     * Every call starts a new thread. Repeated calls are not merged.
     */
    public void startUserInfoFetch() {
        new UserInfoFetchTask(this).start();
    }
}
