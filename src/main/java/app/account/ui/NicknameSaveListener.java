/*
 * Applies the edited nickname when the dialog's positive button is pressed. It shows the name in
 * the profile row and sends it as the only non-null field of the profile update.
 */
package app.account.ui;

import android.content.DialogInterface;

import cn.teldeza.water.settings.UserInfoActivity;

public class NicknameSaveListener implements DialogInterface.OnClickListener {
    public final UserInfoActivity userInfo;

    public NicknameSaveListener(UserInfoActivity userInfoActivity) {
        this.userInfo = userInfoActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String obj = UserInfoActivity.getNickInput(this.userInfo).getText().toString();
        // Names longer than 11 characters are dropped without any message. An empty name still
        // passes this check.
        if (obj.length() <= 11) {
            UserInfoActivity.getNickView(this.userInfo).setText(obj);
            UserInfoActivity.invokeUpdateProfile(this.userInfo, obj, null, null);
        }
    }
}
