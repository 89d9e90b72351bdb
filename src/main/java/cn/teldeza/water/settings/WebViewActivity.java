/*
 * In-app browser that loads the URL passed as the "url" intent extra into a YSWebView. The page
 * client, the chrome client, the progress handler and the animator's update listener all receive
 * this activity and reach its views through the static getters. The hardware back key and the
 * toolbar's left button share one listener, so both behave the same.
 */
package cn.teldeza.water.settings;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

import app.account.ui.WebPageClient;
import app.account.ui.WebPageChromeClient;
import app.account.ui.WebBackClickListener;
import app.account.ui.ProgressAnimListener;
import app.account.ui.WebProgressHandler;

import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;
import cn.teldeza.water.common.YSWebView;

/**
 * 内置浏览器界面
 *
 */
public class WebViewActivity extends YSBaseActivity {

	/* ====== 布局参数区域 ====== */
	public YSWebView webView;
	public ProgressBar progressBar;
	public View navBar;

	public String url;

	/* ====== 事件监听区域 ====== */
	public final int stateLoading = 1;
	public final int stateFinished = 2;
	public View.OnClickListener backClickListener = new WebBackClickListener(this);
	public ValueAnimator progressAnimator;
	public ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ProgressAnimListener(this);
	/* ====== Handler交互区域 ====== */
	public Handler handler = new WebProgressHandler(this);

	/* ====== 辅助类访问区域 ====== */
	public static YSWebView getWebView(WebViewActivity activity) {
		return activity.webView;
	}

	public static ProgressBar getProgressBar(WebViewActivity activity) {
		return activity.progressBar;
	}

	public static ValueAnimator getProgressAnimator(WebViewActivity activity) {
		return activity.progressAnimator;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		setupContentGroup((ViewGroup) findViewById(R.id.group_content));
		// url must be set before initViews, which reads it to decide on the nav bar and then loads
		// it.
		url = getIntent().getStringExtra("url");
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the press (ACTION_DOWN) of back is taken over. It goes to the same listener as the
		// left button, with a null view, and is reported as handled, so the default back handling
		// does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			backClickListener.onClick(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void initViews() {
		this.webView = (YSWebView)findViewById(R.id.web_view);
		this.progressBar = (ProgressBar)findViewById(R.id.web_progressbar);
		this.navBar = findViewById(R.id.navbar);
		setLeftButtonListener(backClickListener);

		this.webView.setWebViewClient(new WebPageClient(this));
		this.webView.setWebChromeClient(new WebPageChromeClient(this));
		// Animates a fraction from 0 to 1 over 1000 ms, easing at both ends, and the update
		// listener applies each value. It is configured here but not started.
		this.progressAnimator = ValueAnimator.ofFloat(0f, 1f);
		this.progressAnimator.setDuration(1000);
		this.progressAnimator.addUpdateListener(animatorUpdateListener);
		this.progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		// If the substring ys_nav=up appears anywhere in the URL, the nav bar is hidden with GONE,
		// so it also takes no space.
		boolean hideNavBar = this.url.contains("ys_nav=up");
		if (hideNavBar) {
			this.navBar.setVisibility(View.GONE);
		}
		this.webView.loadUrl(this.url);
	}
}
