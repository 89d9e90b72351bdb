/*
 * Back button for the web page screen. It steps back through the WebView's history while there is
 * any, and closes the activity once there is none.
 */
package app.account.ui;

import android.view.View;

import cn.teldeza.water.settings.WebViewActivity;

public class WebBackClickListener implements View.OnClickListener {
    public final WebViewActivity activity;

    public WebBackClickListener(WebViewActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (WebViewActivity.getWebView(this.activity).canGoBack()) {
            WebViewActivity.getWebView(this.activity).goBack();
        } else {
            this.activity.finish();
        }
    }
}
