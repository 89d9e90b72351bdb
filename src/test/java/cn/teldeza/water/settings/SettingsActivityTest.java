/*
 * Checks the about screen's version label and the settings rows: which activity or intent each row
 * starts, and that a profile edit returning RESULT_OK reloads the nickname and makes the settings
 * screen report RESULT_OK when it finishes.
 */
package cn.teldeza.water.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.notes.util.ApiUrls;
import cn.teldeza.water.R;
import testsupport.AccountStub;
import testsupport.Singletons;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Before
    public void setUp() {
        Singletons.reset();
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = ((TextView) about.findViewById(R.id.item_version)).getText().toString();
        // Only the suffix is checked, so any text before " 1.0" passes.
        assertTrue(version, version.endsWith(" 1.0"));
    }

    @Test
    public void rowsOpenTheirScreensAndProfileReturnRefreshes() throws Exception {
        AccountStub.login(RuntimeEnvironment.getApplication(), AccountStub.newPhone());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Parallel arrays: clicking the i-th row must start the i-th screen, and each
        // getNextStartedActivity consumes one start, so the checks stay in order.
        int[] rows = {R.id.settings_backlayout, R.id.option_first, R.id.settings_clearrecent};
        Class<?>[] screens = {AboutActivity.class, WebViewActivity.class, RecordPwdActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.option_second).performClick();
        // The privacy row passes its page through the url extra.
        assertEquals(ApiUrls.staticUrl + "/web/privacy.html", shadow.getNextStartedActivity().getStringExtra("url"));
        activity.findViewById(R.id.option_third).performClick();
        // The email row starts an intent whose data is mailto: followed by the address shown on
        // screen.
        assertEquals("mailto:" + ((TextView) activity.findViewById(R.id.settings_email)).getText(),
                shadow.getNextStartedActivity().getDataString());

        activity.findViewById(R.id.settings_account).performClick();
        ShadowActivity.IntentForResult profile = shadow.getNextStartedActivityForResult();
        assertEquals(UserInfoActivity.class.getName(), profile.intent.getComponent().getClassName());
        // The nick changes on the server before OK is returned, so the new label can only come
        // from fetching the account again.
        AccountStub.post(ApiUrls.updateUserInfoUrl, "nick", "晴天");
        shadow.receiveResult(profile.intent, Activity.RESULT_OK, null);
        TextView nick = activity.findViewById(R.id.settings_icontext);
        // The reload is asynchronous, so the test polls the label.
        Wait.until(() -> "晴天".equals(nick.getText().toString()));
        activity.finish();
        // After a profile change, finishing settings reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }
}
