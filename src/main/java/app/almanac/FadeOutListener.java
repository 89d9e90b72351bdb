/*
 * Ends the password panel's fade-out: when the animation ends the panel is set to GONE, so it no
 * longer takes space or touches; start and repeat do nothing.
 */
package app.almanac;

import android.view.View;
import android.view.animation.Animation;

import cn.teldeza.water.details.NoteDetailsActivity;

public class FadeOutListener implements Animation.AnimationListener {

    public final PasswordPromptListener promptListener;

    public FadeOutListener(PasswordPromptListener passwordPromptListener) {
        this.promptListener = passwordPromptListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        NoteDetailsActivity.getPasswordPanel(promptListener.activity).setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
