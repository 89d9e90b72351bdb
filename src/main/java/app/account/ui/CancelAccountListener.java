/*
 * Handles the continue button of the first cancellation warning by opening a second, stronger
 * confirmation dialog. Only that dialog's positive button leads on to the actual account
 * cancellation.
 */
package app.account.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;

public class CancelAccountListener implements DialogInterface.OnClickListener {
    public final UserInfoClickListener parent;

    public CancelAccountListener(UserInfoClickListener userInfoClickListener) {
        this.parent = userInfoClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The message is built from HTML so it shows in red. The negative button has a null
        // listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this.parent.userInfo).setTitle("注销账号").setMessage(Html.fromHtml("<font color='#FF0000'>彻底删除当前账号及服务器中所有数据？</font>")).setPositiveButton("确定删除", new CancelAccountConfirmListener(this)).setNegativeButton("再想想", null).create().show();
    }
}
