/*
 * Handles messages posted to the profile screen's handler. Message 1 marks the profile as changed
 * and confirms, and 2 reports a failed change. Message 3 logs out after a successful account
 * cancellation, and 4 reports that the cancellation failed.
 */
package app.account.ui;

import android.os.Handler;
import android.os.Message;

import app.util.CommonUtils;
import cn.teldeza.water.settings.UserInfoActivity;

public class UserInfoHandler extends Handler {
    public final UserInfoActivity userInfo;

    public UserInfoHandler(UserInfoActivity userInfoActivity) {
        this.userInfo = userInfoActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // The changed flag is set here, and only on success.
                UserInfoActivity.setChanged(this.userInfo, true);
                CommonUtils.showToast(this.userInfo.getApplicationContext(), "修改成功");
                return;
            case 2:
                CommonUtils.showToast(this.userInfo.getApplicationContext(), "修改失败");
                return;
            case 3:
                UserInfoActivity.invokeLogout(this.userInfo);
                return;
            case 4:
                CommonUtils.showToast(this.userInfo.getApplicationContext(), "注销账号失败");
                return;
            default:
                return;
        }
    }
}
