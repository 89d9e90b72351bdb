/*
 * Maps each animation frame onto the web page's progress bar, scaling the animated float by 98,
 * and only ever raises the bar.
 */
package app.account.ui;

import android.animation.ValueAnimator;

import cn.teldeza.water.settings.WebViewActivity;

public class ProgressAnimListener implements ValueAnimator.AnimatorUpdateListener {
    public final WebViewActivity activity;

    public ProgressAnimListener(WebViewActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator animation) {
        // A value of 0.5 gives 49 and 1.0 gives 98. The cast truncates, so 0.01 gives 0.
        int progress = (int) (((Float) animation.getAnimatedValue()).floatValue() * 98.0f);
        // Lower values are skipped, so during a run the bar never moves back.
        if (progress > WebViewActivity.getProgressBar(this.activity).getProgress()) {
            WebViewActivity.getProgressBar(this.activity).setProgress(progress);
        }
    }
}
