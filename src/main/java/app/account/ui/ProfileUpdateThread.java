/*
 * A Thread that runs the given task; the activity is only stored in a field.
 */
package app.account.ui;

import cn.teldeza.water.settings.UserInfoActivity;

public class ProfileUpdateThread extends Thread {
    public final UserInfoActivity activity;

    public ProfileUpdateThread(UserInfoActivity activity, Runnable task) {
        super(task);
        this.activity = activity;
    }
}
