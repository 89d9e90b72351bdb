/*
 * Sits between a YSWebView and an optional custom client read from that view. Page-finished, error
 * and URL-loading events go to the custom client when one is set, and to the default behaviour
 * otherwise. onPageStarted also times pages: when a new page starts, the time since the previous
 * start is stored under the previous URL in the view's duration map. A load that follows a touch
 * marks the view as user-navigated. Every SSL error cancels the load.
 */
package app.core;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.teldeza.water.common.YSWebView;

public class WebViewPageClient extends WebViewClient {
    private final YSWebView webView;

    public WebViewPageClient(YSWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (null != YSWebView.getCustomClient(webView)) {
            YSWebView.getCustomClient(webView).onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url,
                              Bitmap favicon) {
        // A zero start time is replaced with the current time, so no duration is measured from 0.
        if (YSWebView.getPageStartTime(webView) == 0) {
            YSWebView.setPageStartTime(webView, System.currentTimeMillis());
        }
        // record how long the previous page was shown
        if (!TextUtils.isEmpty(YSWebView.getCurrentUrl(webView))) {
            // A page started at 1,000 ms and replaced at 4,500 ms is stored with 3,500.
            YSWebView.getPageDurations(webView).put(YSWebView.getCurrentUrl(webView),
                    (System.currentTimeMillis() - YSWebView.getPageStartTime(webView)));
        }
        YSWebView.setPageStartTime(webView, System
                .currentTimeMillis());
        YSWebView.setCurrentUrl(webView,
                url);
        if (null != YSWebView.getCustomClient(webView)) {
            YSWebView.getCustomClient(webView).onPageStarted(
                    view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        if (null != YSWebView.getCustomClient(webView)) {
            YSWebView.getCustomClient(webView).onReceivedError(
                    view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description,
                    failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view,
                                   SslErrorHandler handler, SslError error) {
        // Cancels on any certificate error, so such pages never load and the custom client is not
        // consulted.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view,
                                            String url) {
        // a load that follows a touch counts as user navigation
        if (!webView.userNavigated && webView.touched) {
            webView.userNavigated = true;
        }
        // Cleared on every load request, so one touch marks at most one navigation.
        webView.touched = false;
        if (null != YSWebView.getCustomClient(webView)) {
            return YSWebView.getCustomClient(webView).shouldOverrideUrlLoading(view, url);
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }

    }
}
