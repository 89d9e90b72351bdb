package app.account.ui;

import android.app.Activity;

import app.core.AppPrefs;

/**
 * Holds the activity, login callback and prefs for one user-info fetch. The static getters let the
 * fetch tasks reach these fields.
 */
public class AccountSession {
    public Activity activity;
    public ResultListener loginCallback;
    public AppPrefs account;

    public AccountSession(Activity activity2, ResultListener loginCallback2) {
        this.activity = activity2;
        this.loginCallback = loginCallback2;
        // The prefs are obtained with the application context, not the activity itself.
        this.account = AppPrefs.getInstance(activity2.getApplicationContext());
    }

    public interface ResultListener {
        void onLoginResult(String str, String str2);
    }

    public static AppPrefs getAccount(AccountSession session) {
        return session.account;
    }

    public static ResultListener getLoginCallback(AccountSession session) {
        return session.loginCallback;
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
