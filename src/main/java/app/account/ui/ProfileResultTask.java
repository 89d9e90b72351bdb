package app.account.ui;

/**
 * Posted with runOnUiThread, so the profile callback gets nick and icon on the main thread.
 */
public class ProfileResultTask implements Runnable {
    public final UserInfoFetchTask session;
    public final String nick;
    public final String icon;

    public ProfileResultTask(UserInfoFetchTask session, String nick2, String icon2) {
        this.session = session;
        this.nick = nick2;
        this.icon = icon2;
    }

    @Override // java.lang.Runnable
    public void run() {
        AccountSession.getProfileCallback(this.session.session).onProfileLoaded(this.nick, this.icon);
    }
}
