package app.account.ui;

/**
 * Posted with runOnUiThread, so the profile callback gets nick and icon on the main thread.
 */
public class ProfileResultTask implements Runnable {
    public final UserInfoFetchTask fetchTask;
    public final String nick;
    public final String icon;

    public ProfileResultTask(UserInfoFetchTask fetchTask, String nick, String icon) {
        this.fetchTask = fetchTask;
        this.nick = nick;
        this.icon = icon;
    }

    @Override // java.lang.Runnable
    public void run() {
        AccountSession.getProfileCallback(this.fetchTask.session).onProfileLoaded(this.nick, this.icon);
    }
}
