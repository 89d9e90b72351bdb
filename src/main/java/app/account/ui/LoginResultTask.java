package app.account.ui;

/**
 * Posted with runOnUiThread, so the login callback gets nick and icon on the main thread.
 */
public class LoginResultTask implements Runnable {
    public final UserInfoFetchTask session;
    public final String nick;
    public final String icon;

    public LoginResultTask(UserInfoFetchTask session, String nick2, String icon2) {
        this.session = session;
        this.nick = nick2;
        this.icon = icon2;
    }

    @Override // java.lang.Runnable
    public void run() {
        AccountSession.getLoginCallback(this.session.session).onLoginResult(this.nick, this.icon);
    }
}
