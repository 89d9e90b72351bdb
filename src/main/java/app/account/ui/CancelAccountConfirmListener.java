/*
 * Second step of account cancellation: a positive click on the final confirmation dialog reaches
 * the activity through the outer listener's reference and asks it to cancel the account.
 */
package app.account.ui;

import android.content.DialogInterface;

import cn.teldeza.water.settings.UserInfoActivity;

public class CancelAccountConfirmListener implements DialogInterface.OnClickListener {
    public final CancelAccountListener parent;

    public CancelAccountConfirmListener(CancelAccountListener cancelAccountListener) {
        this.parent = cancelAccountListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        UserInfoActivity.invokeCancelAccount(this.parent.parent.userInfo);
    }
}
