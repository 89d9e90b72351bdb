/*
 * Turns taps on the pad's buttons into key codes for PasswordPad.onKeyPressed, but only when a
 * user id is stored. Without one, any tap opens a dialog offering login, and LoginDialogListener
 * handles that dialog's positive button. The keypad_keyboard_close button skips the key path and
 * calls the host's onCancel instead.
 */
package app.account.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import cn.teldeza.water.R;

public class PwdKeypadListener implements View.OnClickListener {
    public final PasswordPad pad;

    public PwdKeypadListener(PasswordPad passwordPad) {
        this.pad = passwordPad;
    }

    @Override
    public void onClick(View view) {
        if (TextUtils.isEmpty(PasswordPad.getUserUid(this.pad))) {
            new AlertDialog.Builder(PasswordPad.getActivity(this.pad)).setTitle("请先登录").setMessage("登录后即可设置记录加密").
                    setPositiveButton("立即登录", new LoginDialogListener(this)).setNegativeButton("暂不设置", null).create().show();
            return;
        }
        // Defaults to 11, so the keypad_btn_s case, which only breaks, sends the delete code.
        int key = 11;
        switch (view.getId()) {
            case R.id.keypad_btn_0 /*2131231110*/:
                key = 0;
                break;
            case R.id.keypad_btn_1 /*2131231111*/:
                key = 1;
                break;
            case R.id.keypad_btn_2 /*2131231112*/:
                key = 2;
                break;
            case R.id.keypad_btn_3 /*2131231113*/:
                key = 3;
                break;
            case R.id.keypad_btn_4 /*2131231114*/:
                key = 4;
                break;
            case R.id.keypad_btn_5 /*2131231115*/:
                key = 5;
                break;
            case R.id.keypad_btn_6 /*2131231116*/:
                key = 6;
                break;
            case R.id.keypad_btn_7 /*2131231117*/:
                key = 7;
                break;
            case R.id.keypad_btn_8 /*2131231118*/:
                key = 8;
                break;
            case R.id.keypad_btn_9 /*2131231119*/:
                key = 9;
                break;
            case R.id.keypad_btn_s /*2131231120*/:
                break;
            case R.id.keypad_btn_j /*2131231121*/:
                // keypad_btn_j sends 10, which the pad stores as "*".
                key = 10;
                break;
            case R.id.keypad_keyboard_close /*2131231192*/:
                if (PasswordPad.getCallback(this.pad) != null) {
                    PasswordPad.getCallback(this.pad).onCancel();
                    return;
                }
                return;
            // Unmapped ids, such as the pad's root view, are ignored.
            default:
                return;
        }
        PasswordPad.pressKey(this.pad, key);
    }
}
