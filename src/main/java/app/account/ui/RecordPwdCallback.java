/*
 * Password-pad callback for the record-password screen. After the old password verifies, the pad
 * is reset with mode 0 and a new-password prompt. A completed set closes the screen, and cancel
 * sends the user to phone verification.
 */
package app.account.ui;

import android.content.Intent;

import cn.teldeza.water.settings.RecordPwdActivity;
import cn.teldeza.water.settings.VerifyPhoneActivity;

public class RecordPwdCallback implements PasswordPad.PwdCallback {
    public final RecordPwdActivity activity;

    public RecordPwdCallback(RecordPwdActivity activity2) {
        this.activity = activity2;
    }

    @Override // app.account.ui.PasswordPad.PwdCallback
    public void onVerifySuccess() {
        RecordPwdActivity.getPwdView(this.activity).resetMode(0);
        RecordPwdActivity.getPwdView(this.activity).setTipText("请输入新的记录密码");
    }

    @Override // app.account.ui.PasswordPad.PwdCallback
    public void onSetSuccess() {
        this.activity.finish();
    }

    @Override // app.account.ui.PasswordPad.PwdCallback
    public void onCancel() {
        // VerifyPhoneActivity is started with this activity's requestVerify code.
        // VerifyPhoneHandler sets RESULT_OK there when verification succeeds.
        Intent intent = new Intent(this.activity, VerifyPhoneActivity.class);
        this.activity.startActivityForResult(intent, this.activity.requestVerify);
    }
}
