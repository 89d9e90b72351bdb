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
        String str;
        switch (i) {
            case 0:
                UserInfoActivity.getSexView(this.userInfo).setText("女");
                str = "0";
                UserInfoActivity.invokeUpdateProfile(this.userInfo, null, null, str);
                return;
            case 1:
                UserInfoActivity.getSexView(this.userInfo).setText("男");
                str = "1";
                UserInfoActivity.invokeUpdateProfile(this.userInfo, null, null, str);
                return;
            default:
                return;
        }
    }
}
