/*
 * Takes the index chosen in the gender option list, updates the displayed label and sends the new
 * gender code to the profile update. The nickname and icon arguments stay null.
 */
package app.account.ui;

import app.core.OptionListFragment;
import cn.teldeza.water.settings.UserInfoActivity;

public class GenderPickListener implements OptionListFragment.OptionSelectListener {
    public final UserInfoActivity userInfo;

    public GenderPickListener(UserInfoActivity userInfoActivity) {
        this.userInfo = userInfoActivity;
    }

    @Override
    public void onOptionSelected(int i) {
        // Index 0 maps to 女 with code "0" and index 1 to 男 with code "1". This matches the order
        // of the option array built in UserInfoClickListener. Any other index does nothing.
        switch (i) {
            case 0:
                UserInfoActivity.getSexView(this.userInfo).setText("女");
                UserInfoActivity.invokeUpdateProfile(this.userInfo, null, null, "0");
                return;
            case 1:
                UserInfoActivity.getSexView(this.userInfo).setText("男");
                UserInfoActivity.invokeUpdateProfile(this.userInfo, null, null, "1");
                return;
            default:
                return;
        }
    }
}
