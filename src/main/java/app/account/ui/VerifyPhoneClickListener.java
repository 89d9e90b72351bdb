/*
 * Click listener for the phone-verify screen. It dispatches on view id either to sending a code or
 * to submitting the typed code.
 */
package app.account.ui;

import android.view.View;

import cn.teldeza.water.R;
import cn.teldeza.water.settings.VerifyPhoneActivity;

public class VerifyPhoneClickListener implements View.OnClickListener {
    public final VerifyPhoneActivity activity;

    public VerifyPhoneClickListener(VerifyPhoneActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The code button always sends. The verify button acts only when a code has been typed.
        switch (v.getId()) {
            case R.id.get_code:
                VerifyPhoneActivity.runSendCodeTask(this.activity);
                return;
            case R.id.submit:
                // VerifyPhoneTextWatcher sets this flag when the trimmed code is non-empty.
                if (VerifyPhoneActivity.isCodeEntered(this.activity)) {
                    VerifyPhoneActivity.runVerify(this.activity);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
