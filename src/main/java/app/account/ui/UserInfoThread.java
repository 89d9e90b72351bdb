package app.account.ui;

import cn.teldeza.water.settings.UserInfoActivity;

/**
 * Thread that runs the given task and keeps the activity in a field.
 */
public class UserInfoThread extends Thread {
    public final UserInfoActivity activity;

    public UserInfoThread(UserInfoActivity activity, Runnable task) {
        super(task);
        this.activity = activity;
    }
}
