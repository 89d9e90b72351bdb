/*
 * Covers the record-PIN screen for a logged-out user, first setup, changing the PIN and the
 * forgotten-PIN path. Digits are typed through the keypad buttons, and each test checks the title,
 * the error text, the saved preference and the server's copy. start() logs a new stub account in
 * and stores the PIN on the server and in AppPrefs, then builds the activity with a forget_pwd
 * extra. In the forgotten-PIN tests, VerifyPhoneActivity is built from the intent the PIN screen
 * started, and its outcome is passed back with receiveResult.
 */
package cn.teldeza.water.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppPrefs;
import app.notes.util.ApiUrls;
import cn.teldeza.water.R;
import testsupport.AccountStub;
import testsupport.Singletons;
import testsupport.StubServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class RecordPwdActivityTest {
    /**
     * Indexed by digit value, so KEYS[3] is the button for the digit 3.
     */
    static final int[] KEYS = {R.id.keypad_btn_0, R.id.keypad_btn_1, R.id.keypad_btn_2, R.id.keypad_btn_3,
            R.id.keypad_btn_4, R.id.keypad_btn_5, R.id.keypad_btn_6, R.id.keypad_btn_7, R.id.keypad_btn_8,
            R.id.keypad_btn_9};
    RecordPwdActivity activity;
    String phone;

    @Before
    public void setUp() {
        Singletons.reset();
        StubServer.start();
    }

    /**
     * A null pin skips login entirely; an empty string logs in with no PIN set, which the screen
     * treats as first setup.
     */
    void start(String pin, boolean forgot) throws Exception {
        if (pin != null) {
            phone = AccountStub.newPhone();
            AccountStub.login(RuntimeEnvironment.getApplication(), phone);
            // The server copy is written before the local preference, so both agree before the
            // activity reads either.
            AccountStub.post(ApiUrls.updateUserInfoUrl, "recordpwd", pin);
            AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserRecordPwd(pin);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordPwdActivity.class);
        // forget_pwd chooses whether the screen opens the phone check as soon as it starts.
        activity = Robolectric.buildActivity(RecordPwdActivity.class, intent.putExtra("forget_pwd", forgot)).setup().get();
    }

    void keys(String pin) {
        // c - '0' turns a digit character into its index, so '7' clicks KEYS[7]; the pin must
        // contain digits only.
        for (char c : pin.toCharArray()) activity.findViewById(KEYS[c - '0']).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the finish, then requires the same PIN locally and in the user info fetched from
     * the server.
     */
    void savedAndFinished(String pin) throws Exception {
        Wait.until(() -> activity.isFinishing());
        assertEquals(pin, AppPrefs.getInstance(activity).getUserRecordPwd());
        assertEquals(pin, AccountStub.post(ApiUrls.userInfoUrl).getJSONObject("body").getString("recordpwd"));
    }

    @Test
    public void asksToLogInFirst() throws Exception {
        start(null, false);
        // Any key press while logged out opens a dialog whose positive button starts LoginActivity
        // for a result.
        keys("1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login request code must equal passwordPad.requestSet.
        assertEquals(activity.passwordPad.requestSet, login.requestCode);
    }

    @Test
    public void setsPinTwiceWithMismatchCheck() throws Exception {
        start("", false);
        keys("1234");
        // Four digits complete the first entry, and the title asks for the same PIN again.
        assertEquals("请再次输入刚设置的记录密码", text(R.id.keypad_title));
        keys("1235");
        // A mismatch shows the error and saves nothing; the next four digits are compared with the
        // first entry again.
        assertEquals("两次输入的密码不一致", text(R.id.keypad_error_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keypad_error_view).getVisibility());
        assertEquals("", AppPrefs.getInstance(activity).getUserRecordPwd());
        keys("1234");
        savedAndFinished("1234");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesPinAfterVerifyingTheOldOne() throws Exception {
        start("1234", false);
        // With a PIN already set, the close key is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keypad_keyboard_close).getVisibility());
        keys("9999");
        // A wrong old PIN shows the error and the screen keeps asking for the old PIN.
        assertEquals("密码错误", text(R.id.keypad_error_view));
        keys("1234");
        assertEquals("请输入新的记录密码", text(R.id.keypad_title));
        // Eight digits are the new PIN typed twice, so 5678 is saved.
        keys("56785678");
        savedAndFinished("5678");
    }

    @Test
    public void forgotPinRechecksPhoneBySms() throws Exception {
        start("1234", true);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Forgot mode starts the phone check at once, with request code 1.
        assertEquals(1, started.requestCode);
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, started.intent).setup().get();
        assertTrue(((TextView) verify.findViewById(R.id.hint)).getText().toString().contains(phone));
        verify.findViewById(R.id.get_code).performClick();
        TextView send = verify.findViewById(R.id.get_code);
        Wait.until(() -> "60秒".equals(send.getText().toString()));
        ((EditText) verify.findViewById(R.id.phone)).setText(AccountStub.smsCode(phone));
        assertEquals(R.drawable.select_verify,
                shadowOf(verify.findViewById(R.id.submit).getBackground()).getCreatedFromResId());
        verify.findViewById(R.id.submit).performClick();
        Wait.until(() -> verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

        // RESULT_OK from the phone check skips the old-PIN step and asks for a new PIN directly.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("请输入新的记录密码", text(R.id.keypad_title));
        keys("24682468");
        savedAndFinished("2468");
    }

    @Test
    public void unreadableRepliesAreReported() throws Exception {
        start("1234", true);
        String sms = ApiUrls.smsUrl, verifyUrl = ApiUrls.verifyPhoneUrl, save = ApiUrls.updateUserInfoUrl;
        // All three endpoints return a static page; the originals are restored in finally.
        ApiUrls.smsUrl = ApiUrls.verifyPhoneUrl = ApiUrls.updateUserInfoUrl = ApiUrls.staticUrl + "/web/privacy.html";
        try {
            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, started.intent).setup().get();
            verify.findViewById(R.id.get_code).performClick();
            Wait.until(() -> "发送验证码失败".equals(ShadowToast.getTextOfLatestToast()));
            // A failed code request hides the container, just as a failed verification does below.
            assertEquals(View.GONE, verify.findViewById(R.id.container).getVisibility());
            ((EditText) verify.findViewById(R.id.phone)).setText("123456");
            verify.findViewById(R.id.submit).performClick();
            Wait.until(() -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, verify.findViewById(R.id.container).getVisibility());

            // OK is fed back by hand so the save step is reached; its failure keeps the old PIN
            // 1234.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
            keys("24682468");
            Wait.until(() -> "设置失败，请重新设置".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("1234", AppPrefs.getInstance(activity).getUserRecordPwd());
        } finally {
            ApiUrls.smsUrl = sms;
            ApiUrls.verifyPhoneUrl = verifyUrl;
            ApiUrls.updateUserInfoUrl = save;
        }
    }

    @Test
    public void forgotPinClosesWhenPhoneCheckIsCancelled() throws Exception {
        start("1234", true);
        assertFalse(activity.isFinishing());
        // Cancelling the phone check finishes the PIN screen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
