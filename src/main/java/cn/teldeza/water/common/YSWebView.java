package cn.teldeza.water.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.WebViewPageClient;
import app.core.WebViewTouchListener;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView that keeps WebViewPageClient and WebViewTouchListener installed as its own client and
 * touch listener. The client and touch listener set from outside are kept as the custom ones: the
 * touch listener passes every touch on, the client passes on page start and finish, errors and URL
 * loads, and cancels on SSL errors.
 */
public class YSWebView extends WebView {

    public WebViewClient customClient;
    public OnTouchListener touchListener;
    public long pageStartTime = 0;
    public String currentUrl;
    public Map<String, Long> pageDurations = new HashMap<>();
    /** Set on a touch down, cleared by the next URL load. */
    public boolean touched = false;
    /** Set once a URL load followed a touch. */
    public boolean userNavigated = false;

    public YSWebView(Context context) {
        super(context);
        init();
    }

    public YSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public static WebViewClient getCustomClient(YSWebView webView) {
        return webView.customClient;
    }

    public static long getPageStartTime(YSWebView webView) {
        return webView.pageStartTime;
    }

    public static long setPageStartTime(YSWebView webView, long time) {
        webView.pageStartTime = time;
        return time;
    }

    public static String getCurrentUrl(YSWebView webView) {
        return webView.currentUrl;
    }

    public static String setCurrentUrl(YSWebView webView, String url) {
        webView.currentUrl = url;
        return url;
    }

    public static Map<String, Long> getPageDurations(YSWebView webView) {
        return webView.pageDurations;
    }

    public static OnTouchListener getTouchListener(YSWebView webView) {
        return webView.touchListener;
    }

    public final void init() {
        super.setWebViewClient(new WebViewPageClient(this));
        super.setOnTouchListener(new WebViewTouchListener(this));
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        customClient = client;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }
}
