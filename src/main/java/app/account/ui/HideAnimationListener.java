/*
 * Hides the password pad's error text once its fade-out ends. Without this, the view would snap
 * back to full opacity after the alpha animation finishes.
 */
package app.account.ui;

import android.view.View;
import android.view.animation.Animation;

public class HideAnimationListener implements Animation.AnimationListener {
    public final PwdHandler handler;

    public HideAnimationListener(PwdHandler pwdHandler) {
        this.handler = pwdHandler;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        PasswordPad.getErrorText(this.handler.pad).setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
