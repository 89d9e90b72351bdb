/*
 * WebView client that sends 1 when a page starts and 2 when it finishes to the activity's handler,
 * matching WebProgressHandler's two cases. It also keeps every link inside the same WebView.
 */
package app.account.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.teldeza.water.settings.WebViewActivity;

public class WebPageClient extends WebViewClient {
    public final WebViewActivity activity;

    public WebPageClient(WebViewActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.activity.handler.sendEmptyMessage(1);
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.activity.handler.sendEmptyMessage(2);
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the url here and returning true keeps navigation in this WebView instead of
        // leaving it to the system.
        WebViewActivity.getWebView(this.activity).loadUrl(url);
        return true;
    }
}
