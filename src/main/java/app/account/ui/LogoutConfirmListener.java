/*
 * Runs the logout when the positive button of the logout warning dialog is pressed. It reaches the
 * activity through the click listener that built that dialog.
 */
package app.account.ui;

import android.content.DialogInterface;

import cn.teldeza.water.settings.UserInfoActivity;

public class LogoutConfirmListener implements DialogInterface.OnClickListener {
    public final UserInfoClickListener clickListener;

    public LogoutConfirmListener(UserInfoClickListener userInfoClickListener) {
        this.clickListener = userInfoClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        UserInfoActivity.invokeLogout(this.clickListener.userInfo);
    }
}
