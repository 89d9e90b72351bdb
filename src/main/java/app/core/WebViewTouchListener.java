/*
 * On each ACTION_DOWN, sets the YSWebView's touched flag, which WebViewPageClient reads. It then
 * passes the event to the view's extra touch listener if one is set, or returns false.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

import cn.teldeza.water.common.YSWebView;

public class WebViewTouchListener implements View.OnTouchListener {

	private final YSWebView webView;

	public WebViewTouchListener(YSWebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			webView.touched = true;
		}

		if (null != YSWebView.getTouchListener(webView)) {
			return YSWebView.getTouchListener(webView).onTouch(v, event);
		}
		return false;
	}

}
