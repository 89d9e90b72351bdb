/*
 * Dialog listener that ignores which button was pressed. It opens LoginActivity for a result from
 * the pad's activity, using the pad's requestSet as the request code.
 */
package app.account.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cn.teldeza.water.settings.LoginActivity;

public class LoginDialogListener implements DialogInterface.OnClickListener {
    public final PwdKeypadListener keyListener;

    public LoginDialogListener(PwdKeypadListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(PasswordPad.getActivity(this.keyListener.pad), LoginActivity.class);
        PasswordPad.getActivity(this.keyListener.pad).startActivityForResult(i, this.keyListener.pad.requestSet);
    }
}
