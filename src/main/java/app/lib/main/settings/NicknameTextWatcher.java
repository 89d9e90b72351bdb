package app.lib.main.settings;

import android.text.Editable;
import android.text.TextWatcher;

import cn.teldeza.water.settings.UserInfoActivity;

/**
 * Watches the nickname field of the edit dialog: NicknameSaveListener keeps only nicknames of at
 * most 11 characters, so longer input is cut back to 11 as it is typed.
 */
public class NicknameTextWatcher implements TextWatcher {

    public NicknameTextWatcher(UserInfoActivity userInfoActivity) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 11) {
            s.delete(11, s.length());
        }
    }
}
