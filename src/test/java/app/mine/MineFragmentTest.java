/*
 * Checks MineFragment, the account page, hosted alone in a plain AppCompatActivity. The tests
 * click its rows and read the intents that Robolectric records. Screens that return a result are
 * answered with receiveResult, and the tests then check that the nickname shown is reloaded.
 * AccountStub signs a test account in or changes its profile between those steps.
 */
package app.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.notes.util.ApiUrls;
import cn.teldeza.water.R;
import cn.teldeza.water.settings.AboutActivity;
import cn.teldeza.water.settings.LoginActivity;
import cn.teldeza.water.settings.RecordPwdActivity;
import cn.teldeza.water.settings.UserInfoActivity;
import cn.teldeza.water.settings.WebViewActivity;
import testsupport.AccountStub;
import testsupport.Singletons;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    AppCompatActivity host;
    MineFragment fragment;

    @Before
    public void setUp() {
        Singletons.reset();
    }

    void show() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new MineFragment();
        // commitNow attaches the fragment at once, so getView() is usable as soon as show()
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    Intent click(int id) {
        fragment.getView().findViewById(id).performClick();
        // Returns the next recorded startActivity intent, or null when the click started nothing.
        return shadowOf(host).getNextStartedActivity();
    }

    IntentForResult clickForResult(int id, Class<?> screen) {
        fragment.getView().findViewById(id).performClick();
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    @Test
    public void withoutUserOpensLoginAndShowsTheNewUser() throws Exception {
        show();
        // With no user signed in, the nickname shows the sign-in prompt text.
        assertEquals("点击登录", text(R.id.text_nickname));
        // Showing the fragment with no user starts LoginActivity for a result by itself, before
        // any click; that request is kept so it can be answered later.
        IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Tapping the info row while signed out opens login again.
        clickForResult(R.id.relative_info, LoginActivity.class);

        String phone = AccountStub.newPhone();
        AccountStub.login(RuntimeEnvironment.getApplication(), phone);
        shadowOf(host).receiveResult(login.intent, Activity.RESULT_OK, null);
        // After login, the nickname defaults to the fixed prefix plus the phone number from index
        // 7 on.
        assertEquals("用户" + phone.substring(7), text(R.id.text_nickname));
    }

    @Test
    public void rowsOpenTheirScreensAndProfileReturnRefreshes() throws Exception {
        AccountStub.login(RuntimeEnvironment.getApplication(), AccountStub.newPhone());
        show();
        assertEquals(RecordPwdActivity.class.getName(), click(R.id.relative_password).getComponent().getClassName());
        Intent web = click(R.id.relative_agreement);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Both web rows open WebViewActivity with a page under ApiUrls.staticUrl in the "url"
        // extra.
        assertEquals(ApiUrls.staticUrl + "/web/agreement.html", web.getStringExtra("url"));
        assertEquals(ApiUrls.staticUrl + "/web/privacy.html", click(R.id.relative_privacy).getStringExtra("url"));
        Intent mail = click(R.id.relative_email);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail row sends ACTION_SENDTO to the address shown in the email text view.
        assertEquals("mailto:" + text(R.id.text_email), mail.getDataString());
        assertEquals(AboutActivity.class.getName(), click(R.id.relative_about).getComponent().getClassName());

        IntentForResult profile = clickForResult(R.id.relative_info, UserInfoActivity.class);
        // The nickname is changed on the server while the profile screen is open; a RESULT_OK
        // return must make the fragment load the new value, which arrives asynchronously.
        AccountStub.post(ApiUrls.updateUserInfoUrl, "nick", "云朵");
        shadowOf(host).receiveResult(profile.intent, Activity.RESULT_OK, null);
        Wait.until(() -> "云朵".equals(text(R.id.text_nickname)));
    }
}
