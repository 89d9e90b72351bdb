/*
 * Drives the web page's progress bar. Message 1 restarts the bar from zero with the animator, and
 * message 2 hides the bar and stops the animator.
 */
package app.account.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.teldeza.water.settings.WebViewActivity;

public class WebProgressHandler extends Handler {
    public final WebViewActivity activity;

    public WebProgressHandler(WebViewActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The earlier run is cancelled before the reset. ProgressAnimListener only raises
                // the bar, so it can push it back up but not down, and the reset to 0 must come
                // after cancel and before start.
                WebViewActivity.getProgressAnimator(this.activity).cancel();
                WebViewActivity.getProgressBar(this.activity).setProgress(0);
                WebViewActivity.getProgressBar(this.activity).setVisibility(View.VISIBLE);
                WebViewActivity.getProgressAnimator(this.activity).start();
                return;
            case 2:
                // INVISIBLE keeps the bar's layout space, unlike GONE.
                WebViewActivity.getProgressBar(this.activity).setVisibility(View.INVISIBLE);
                WebViewActivity.getProgressAnimator(this.activity).cancel();
                return;
            default:
                return;
        }
    }
}
