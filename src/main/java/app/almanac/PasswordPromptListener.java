/*
 * Answers the password pad for an encrypted note. A correct password sets the unlocked flag and
 * fades the panel out over 250 ms. Cancel opens the password screen in forgotten-password mode,
 * and setting a password does nothing here.
 */
package app.almanac;

import android.content.Intent;
import android.view.animation.AlphaAnimation;

import app.account.ui.PasswordPad;
import cn.teldeza.water.details.NoteDetailsActivity;
import cn.teldeza.water.settings.RecordPwdActivity;

public class PasswordPromptListener implements PasswordPad.PwdCallback {

    public final NoteDetailsActivity activity;

    public PasswordPromptListener(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public void onVerifySuccess() {
        // Set before the fade starts so the edit and menu buttons work at once; the panel hides
        // only when the animation ends.
        NoteDetailsActivity.setUnlocked(activity, true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(250);
        alphaAnimation.setAnimationListener(new FadeOutListener(this));
        NoteDetailsActivity.getPasswordPanel(activity).startAnimation(alphaAnimation);
    }

    @Override
    public void onSetSuccess() {

    }

    @Override
    public void onCancel() {
        Intent intent = new Intent(activity, RecordPwdActivity.class);
        intent.putExtra("forget_pwd", true);
        activity.startActivity(intent);
    }
}
