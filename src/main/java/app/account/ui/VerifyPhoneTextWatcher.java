/*
 * Keeps the submit button's background and the activity's code-entered flag in step with the code
 * field after every edit.
 */
package app.account.ui;

import android.text.Editable;
import android.text.TextWatcher;

import cn.teldeza.water.R;
import cn.teldeza.water.settings.VerifyPhoneActivity;

public class VerifyPhoneTextWatcher implements TextWatcher {
    public final VerifyPhoneActivity activity;

    public VerifyPhoneTextWatcher(VerifyPhoneActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence s, int start, int before, int after) {
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable s) {
        // Whitespace-only input counts as empty after trim. For example, three spaces give length
        // 0, which disables the button and clears the flag that VerifyPhoneClickListener checks
        // before verifying.
        if (VerifyPhoneActivity.getCodeEditText(this.activity).getText().toString().trim().length() > 0) {
            VerifyPhoneActivity.getSubmitButton(this.activity).setBackgroundResource(R.drawable.select_verify);
            VerifyPhoneActivity.setCodeEntered(this.activity, true);
            return;
        }
        VerifyPhoneActivity.getSubmitButton(this.activity).setBackgroundResource(R.drawable.select_verify_disable);
        VerifyPhoneActivity.setCodeEntered(this.activity, false);
    }
}
