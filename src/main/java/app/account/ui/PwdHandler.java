/*
 * Runs the password pad's UI reactions on the thread that owns it. Message 1 fades the error text
 * in and 2 fades it out. Message 3 reports a saved password, and 4 reports a failed save and
 * restarts set mode. Both animations are built lazily on first use and kept on the pad for reuse.
 */
package app.account.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;

import app.util.CommonUtils;

public class PwdHandler extends Handler {
    public final PasswordPad pad;

    public PwdHandler(PasswordPad passwordPad) {
        this.pad = passwordPad;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                if (PasswordPad.getShowAnim(this.pad) == null) {
                    PasswordPad.setShowAnim(this.pad, new AlphaAnimation(0.0f,1.0f));
                    PasswordPad.getShowAnim(this.pad).setDuration(500);
                }
                PasswordPad.getErrorText(this.pad).startAnimation(PasswordPad.getShowAnim(this.pad));
                // The view is made visible so the fade-in can be seen. It stays visible until the
                // fade-out's listener hides it.
                PasswordPad.getErrorText(this.pad).setVisibility(View.VISIBLE);
                return;
            case 2:
                if (PasswordPad.getHideAnim(this.pad) == null) {
                    PasswordPad.setHideAnim(this.pad,new AlphaAnimation(1.0f,0.0f));
                    PasswordPad.getHideAnim(this.pad).setDuration(500);
                    // The listener is attached only once, which is enough because the same
                    // animation object is reused every time.
                    PasswordPad.getHideAnim(this.pad).setAnimationListener(new HideAnimationListener(this));
                }
                PasswordPad.getErrorText(this.pad).startAnimation(PasswordPad.getHideAnim(this.pad));
                return;
            case 3:
                // With no callback, the success toast is skipped as well.
                if (PasswordPad.getCallback(this.pad) != null) {
                    PasswordPad.getCallback(this.pad).onSetSuccess();
                    CommonUtils.showToast(PasswordPad.getActivity(this.pad).getApplicationContext(), "设置成功");
                    return;
                }
                return;
            case 4:
                CommonUtils.showToast(PasswordPad.getActivity(this.pad).getApplicationContext(), "设置失败，请重新设置");
                // Clears the entries and firstInput, so the user has to enter the new password
                // twice again.
                this.pad.resetMode(0);
                return;
            default:
                return;
        }
    }
}
