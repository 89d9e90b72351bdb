/*
 * Thread that runs the given runnable and keeps the user-info activity in a final field for it.
 */
package app.account.ui;

import cn.teldeza.water.settings.UserInfoActivity;

public class CancelAccountThread extends Thread {
    public final UserInfoActivity userInfo;

    public CancelAccountThread(UserInfoActivity userInfoActivity, Runnable runnable) {
        super(runnable);
        this.userInfo = userInfoActivity;
    }
}
