/*
 * Chrome client bound to the web page screen. Its only override passes the received title to the
 * base class and does nothing else with it.
 */
package app.account.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.teldeza.water.settings.WebViewActivity;

public class WebPageChromeClient extends WebChromeClient {
    public final WebViewActivity activity;

    public WebPageChromeClient(WebViewActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.webkit.WebChromeClient
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }
}
