/*
 * Opens WebViewActivity with a url extra and calls its WebViewClient by hand through
 * ShadowWebView. The tests check the progress bar, in-page link loading, the back behaviour of the
 * nav-bar button and the back key, and that ys_nav=up in the url hides the nav bar.
 */
package cn.teldeza.water.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import cn.teldeza.water.R;
import cn.teldeza.water.common.YSWebView;
import testsupport.Singletons;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Before
    public void setUp() {
        Singletons.reset();
    }

    /**
     * Builds a fully set-up activity with the given url extra.
     */
    WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsUrlWithProgressAndBackWalksHistoryThenCloses() {
        WebViewActivity a = open("http://127.0.0.1/a");
        YSWebView web = a.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1/a", shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.navbar).getVisibility());

        WebViewClient client = shadow.getWebViewClient();
        // The callbacks are called directly; draining the looper lets any UI updates they post
        // land.
        client.onPageStarted(web, "http://127.0.0.1/a", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.web_progressbar).getVisibility());
        client.onPageFinished(web, "http://127.0.0.1/a");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.web_progressbar).getVisibility());

        // True means the client itself loads the new url into the same view.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/b"));
        assertEquals("http://127.0.0.1/b", shadow.getLastLoadedUrl());

        // setCanGoBack chooses the branch: with history the left button goes back and keeps the
        // screen open; without it the back key finishes the activity.
        shadow.setCanGoBack(true);
        a.actionBarView.getLeftButton().performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadow.setCanGoBack(false);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void ysNavUpHidesTheBar() {
        // ys_nav=up sits among other query parameters and still hides the bar.
        WebViewActivity a = open("http://127.0.0.1/web/festival?ys_nav=up&name=x");
        assertEquals(View.GONE, a.findViewById(R.id.navbar).getVisibility());
    }
}
