package app.account.ui;

import cn.teldeza.water.settings.UserInfoActivity;

public class UserInfoThread2 extends Thread {
    public final UserInfoActivity userInfo;

    public UserInfoThread2(UserInfoActivity userInfoActivity, Runnable runnable) {
        super(runnable);
        this.userInfo = userInfoActivity;
    }
}
