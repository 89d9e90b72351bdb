/*
 * Makes the activity's nickname field focusable, gives it focus and asks the input method service
 * to show the soft keyboard for it.
 */
package app.account.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import cn.teldeza.water.settings.UserInfoActivity;

public class FocusInputRunnable implements Runnable {
    public final UserInfoActivity userInfo;

    public FocusInputRunnable(UserInfoActivity userInfoActivity) {
        this.userInfo = userInfoActivity;
    }

    @Override
    public void run() {
        UserInfoActivity.getNickInput(this.userInfo).setFocusable(true);
        UserInfoActivity.getNickInput(this.userInfo).setFocusableInTouchMode(true);
        // Focus must be taken before showSoftInput, because the input method only opens for the
        // focused view. SHOW_IMPLICIT marks the request as not coming from an explicit user
        // action.
        UserInfoActivity.getNickInput(this.userInfo).requestFocus();
        ((InputMethodManager) this.userInfo.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(UserInfoActivity.getNickInput(this.userInfo), InputMethodManager.SHOW_IMPLICIT);
    }

}
