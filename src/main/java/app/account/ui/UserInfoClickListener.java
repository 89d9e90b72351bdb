/*
 * Handles taps on the profile screen. The cancel and logout rows show a warning dialog whose
 * continue button starts the next step: cancellation goes through CancelAccountListener to a
 * second confirmation, while logout goes straight to LogoutConfirmListener. The nickname row opens
 * the edit dialog, the gender row shows a two-item option list, and userinfo_backlayout opens the
 * picture picker for a single image.
 */
package app.account.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.core.OptionListFragment;
import cn.teldeza.water.R;
import cn.teldeza.water.selectpic.SelectPicsActivity;
import cn.teldeza.water.settings.UserInfoActivity;

public class UserInfoClickListener implements View.OnClickListener {
    public final UserInfoActivity userInfo;

    public UserInfoClickListener(UserInfoActivity userInfoActivity) {
        this.userInfo = userInfoActivity;
    }

    @Override
    public void onClick(View view) {
        // Set only by the two dialog cases, which break to the shared create and show at the end.
        // The other cases return before reaching it.
        AlertDialog.Builder positiveButton;
        switch (view.getId()) {
            case R.id.userinfo_cancel:
                positiveButton = new AlertDialog.Builder(this.userInfo).setTitle("提示").setMessage("注销账号将删除该账号及所有数据，删除后无法恢复，是否继续？").setPositiveButton("继续", new CancelAccountListener(this));
                positiveButton = positiveButton.setNegativeButton("取消", null);
                break;
            case R.id.userinfo_logout:
                positiveButton = new AlertDialog.Builder(this.userInfo).setTitle("提示").setMessage("退出当前账号会删除本手机中的数据，服务器中的数据不受影响，是否继续？").setPositiveButton("继续", new LogoutConfirmListener(this));
                positiveButton = positiveButton.setNegativeButton("取消", null);
                break;
            case R.id.option_first: // nickname row
                UserInfoActivity.invokeShowNickDialog(this.userInfo);
                return;
            case R.id.option_second: // gender row
                // The option list is created once and kept on the activity, so later taps reuse
                // it. Its item order 女, 男 must match the indices GenderPickListener expects.
                if (UserInfoActivity.getSexMenu(this.userInfo) == null) {
                    UserInfoActivity.setSexMenu(this.userInfo, new OptionListFragment(this.userInfo.getApplicationContext(), new String[]{"女", "男"}));
                    UserInfoActivity.getSexMenu(this.userInfo).setListener(UserInfoActivity.getSexPickListener(this.userInfo));
                }
                UserInfoActivity.getSexMenu(this.userInfo).show(this.userInfo.getSupportFragmentManager(), "menu");
                return;
            case R.id.userinfo_backlayout:
                Intent intent = new Intent(this.userInfo.getApplicationContext(), SelectPicsActivity.class);
                // Limits the picker to one image. The result comes back under requestPick.
                intent.putExtra("selectNums", 1);
                this.userInfo.startActivityForResult(intent, this.userInfo.requestPick);
                return;
            default:
                return;
        }
        positiveButton.create().show();
    }
}
