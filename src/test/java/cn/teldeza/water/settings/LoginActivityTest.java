/*
 * Drives LoginActivity under Robolectric against StubServer. Tests type into the phone and code
 * fields, click views and drain the main looper, then check the countdown label, the submit
 * background, toasts, the overlay and what a login leaves in AppPrefs, NoteStore and started
 * services. Each test gets a fresh activity built in setUp after the reset and the server start.
 * The activity's countdown field is read directly, so the tests depend on its name and its package
 * visibility.
 */
package cn.teldeza.water.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.AppPrefs;
import app.notes.util.ApiUrls;
import app.notebook.db.NoteStore;
import cn.teldeza.water.R;
import cn.teldeza.water.service.SynService;
import testsupport.AccountStub;
import testsupport.Singletons;
import testsupport.StubServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    LoginActivity activity;

    @Before
    public void setUp() {
        // The reset runs before the server starts and before the activity is built, so the
        // activity built here is the first to read the reset state.
        Singletons.reset();
        StubServer.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Drains queued main-thread work so results of the click are visible to the next assertion;
     * this does not advance the clock, so countdown ticks still need idleFor.
     */
    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the resource id the background drawable was inflated from, which lets a test tell
     * select_verify from select_verify_disable.
     */
    int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void logsInWithSmsCode() throws Exception {
        String phone = AccountStub.newPhone();
        type(R.id.login_phone, phone);
        // No looper drain yet, so the animation is still attached when the next line checks it.
        activity.findViewById(R.id.login_sendcode).performClick(); // consent off: the form shakes
        assertNotNull(activity.findViewById(R.id.login_formlayout).getAnimation());
        shadowOf(Looper.getMainLooper()).idle();
        // After the drain the countdown is still zero, so no code request started without consent.
        assertEquals(0, activity.countdown);

        // After this click the same send request goes through, and the icon shows app_back.
        click(R.id.login_formlayout);
        assertEquals(R.drawable.app_back, shadowOf(((ImageView) activity.findViewById(R.id.login_icon))
                .getDrawable()).getCreatedFromResId());
        click(R.id.login_sendcode);
        TextView send = activity.findViewById(R.id.login_sendcode);
        // Polls because the code request finishes off the main thread; 60秒 is the first countdown
        // label.
        Wait.until(() -> "60秒".equals(send.getText().toString()));
        // One second of looper time turns 60秒 into 59秒; the next 60 seconds run the countdown past
        // zero and restore the send label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("发送验证码", send.getText().toString());

        // The submit view keeps the disabled background while the code field is empty; the stub's
        // code for this phone switches it.
        assertEquals(R.drawable.select_verify_disable, background(R.id.login_switch));
        type(R.id.login_code, AccountStub.smsCode(phone));
        assertEquals(R.drawable.select_verify, background(R.id.login_switch));
        click(R.id.login_switch);
        // Login completes asynchronously, so stored state is read only after the activity
        // finishes.
        Wait.until(() -> activity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AppPrefs prefs = AppPrefs.getInstance(activity);
        JSONObject info = new JSONObject(prefs.getUserInfo());
        String uid = prefs.getUserUid();
        // The uid in prefs must match the uid in the stored user-info JSON, and the first bind
        // entry carries the phone as its nick.
        assertEquals(uid, info.getString("uid"));
        assertEquals(phone, info.getJSONArray("bind").getJSONObject(0).getString("nick"));
        // A successful login must leave exactly one folder row whose sid is the uid followed by
        // this fixed suffix.
        try (Cursor c = NoteStore.getInstance(activity).getDatabase().rawQuery(
                "select sid from folder where sid = ?", new String[]{uid + "_24f802fe8149_default"})) {
            assertEquals(1, c.getCount());
        }
        // getNextStartedService returns the oldest service start not yet consumed, which must be
        // SynService.
        assertEquals(SynService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeShowsServerDesc() throws Exception {
        String phone = AccountStub.newPhone();
        click(R.id.login_formlayout);
        type(R.id.login_phone, phone);
        click(R.id.login_sendcode);
        // Waiting for 60 makes sure the code request has succeeded before a code is typed.
        Wait.until(() -> activity.countdown == 60);
        // The x prefix makes the code wrong, so the toast shows the server's description instead
        // of a generic message.
        type(R.id.login_code, "x" + AccountStub.smsCode(phone));
        click(R.id.login_switch);
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The failed login hides the overlay, keeps the activity open and leaves the uid empty.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_login_main).getVisibility());
        assertFalse(activity.isFinishing());
        assertEquals("", AppPrefs.getInstance(activity).getUserUid());
    }

    @Test
    public void unreadableRepliesHideTheOverlay() throws Exception {
        // ApiUrls fields are static and shared by every test in the JVM, so the originals are kept
        // and restored in finally; a static page cannot be read as an API reply.
        String sms = ApiUrls.smsUrl, login = ApiUrls.loginUrl;
        ApiUrls.smsUrl = ApiUrls.loginUrl = ApiUrls.staticUrl + "/web/privacy.html";
        try {
            click(R.id.login_formlayout);
            type(R.id.login_phone, AccountStub.newPhone());
            click(R.id.login_sendcode);
            // Each failed request gets its own toast and still hides the overlay.
            Wait.until(() -> "发送验证码失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, activity.findViewById(R.id.activity_login_main).getVisibility());
            type(R.id.login_code, "123456");
            click(R.id.login_switch);
            Wait.until(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, activity.findViewById(R.id.activity_login_main).getVisibility());
        } finally {
            ApiUrls.smsUrl = sms;
            ApiUrls.loginUrl = login;
        }
    }

    @Test
    public void phoneRule() {
        // setError(null) clears any error left by an earlier number, so each check sees only its
        // own click.
        EditText phone = activity.findViewById(R.id.login_phone);
        for (String p : new String[]{"13812345678", "14512345678", "15312345678", "16612345678",
                "17812345678", "18012345678", "19912345678", "+8613812345678"}) {
            phone.setError(null);
            type(R.id.login_phone, p);
            click(R.id.login_sendcode);
            assertNull(p, phone.getError());
        }
        // Rejected cases: unlisted prefixes such as 128 or 192, ten digits, and a trailing letter;
        // each must set an error, so none is cleared.
        for (String p : new String[]{"12812345678", "14412345678", "15412345678", "16712345678",
                "17912345678", "19212345678", "1381234567", "1381234567a"}) {
            type(R.id.login_phone, p);
            click(R.id.login_sendcode);
            assertNotNull(p, phone.getError());
        }
        // Consent was never given here, so no number, valid or not, started a countdown.
        assertEquals(0, activity.countdown);
    }
}
