package app.account.ui;

import android.text.Editable;
import android.text.TextWatcher;

import cn.teldeza.water.R;
import cn.teldeza.water.settings.LoginActivity;

public class LoginTextWatcher implements TextWatcher {
    public final LoginActivity activity;

    public LoginTextWatcher(LoginActivity activity2) {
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
        // Checked on every edit of either field. The button is enabled only when the trimmed code
        // is non-blank and the trimmed phone is longer than 10 characters. For example, 11 digits
        // pass and 10 do not.
        if (LoginActivity.getCodeInput(this.activity).getText().toString().trim().length() <= 0 || LoginActivity.getPhoneInput(this.activity).getText().toString().trim().length() <= 10) {
            LoginActivity.getLoginButton(this.activity).setBackgroundResource(R.drawable.select_verify_disable);
            LoginActivity.setInputReady(this.activity, false);
            return;
        }
        LoginActivity.getLoginButton(this.activity).setBackgroundResource(R.drawable.select_verify);
        LoginActivity.setInputReady(this.activity, true);
    }
}
