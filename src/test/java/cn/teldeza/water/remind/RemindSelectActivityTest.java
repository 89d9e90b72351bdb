/*
 * Drives the reminder editor through its "remind" extra, a JSON string with type, date fields
 * y/m/d/h/mt, a lunar flag, a cycle code and a notice list of lead minutes. Each test edits
 * through the wheels, the picker area, the type row or the cycle and notice rows, then presses
 * back and compares the JSON handed back. The cycle and notice rows start RemindCycleActivity and
 * RemindNoticeActivity and take their results back. Notification permission is checked on save:
 * with it off, the editor asks to open the app's notification settings instead of finishing,
 * unless the reminder was switched off.
 */
package cn.teldeza.water.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cncoderx.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.teldeza.water.R;
import testsupport.Singletons;

/** The reminder editor as the note editor and the details screen start it (request 20, extra remind). */
@RunWith(RobolectricTestRunner.class)
public class RemindSelectActivityTest {

    @Before
    public void setUp() {
        Singletons.reset();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so updates the editor posts have landed
        // before the next assertion; start and click both end with it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RemindSelectActivity start(String remind) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemindSelectActivity.class);
        intent.putExtra("remind", remind);
        RemindSelectActivity activity = Robolectric.buildActivity(RemindSelectActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static WheelView wheel(Activity activity, int id) {
        return (WheelView) activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps save and returns the remind handed back (null: remove it). */
    private static JSONObject save(RemindSelectActivity activity) throws Exception {
        click(activity, R.id.back);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // getStringExtra gives null when the extra was not set, and that null is returned as is
        // instead of being parsed.
        String remind = shadowOf(activity).getResultIntent().getStringExtra("remind");
        return remind == null ? null : new JSONObject(remind);
    }

    private static void assertRemind(String expected, JSONObject actual) throws Exception {
        // Compares only the keys the expected JSON names. The JSONObject constructor taking a name
        // list copies just those keys, in that order, and skips any it cannot find. So extra keys
        // in the result are ignored, a missing key makes the two strings differ, and both sides
        // print in the same key order. For example, expected {"type":2,"cycle":3,...} passes
        // whatever y, m and d the result also carries.
        JSONObject e = new JSONObject(expected);
        assertEquals(e.toString(), new JSONObject(actual, names(e)).toString());
    }

    private static String[] names(JSONObject o) {
        ArrayList<String> list = new ArrayList<>();
        o.keys().forEachRemaining(list::add);
        return list.toArray(new String[0]);
    }

    @Test
    public void timedReminderLoadsMovesOnTheWheelsAndSaves() throws Exception {
        RemindSelectActivity activity = start("{\"type\":0,\"y\":2030,\"m\":3,\"d\":5,\"h\":9,\"mt\":30,"
                + "\"lunar\":0,\"cycle\":0,\"notice\":[0,5]}");
        // Month and day are zero-padded, and notice [0,5] reads as on time, then 5 minutes early.
        assertEquals("2030年03月05日 09:30", text(activity, R.id.rem_date_text));
        assertEquals("准点，提前5分钟", text(activity, R.id.rem_notice_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rem_date_solar).getVisibility());

        // In timed mode the three wheels set date, hour and minute: index 30 on the first lands on
        // 6 March, index 14 on the second on 14 o'clock and index 5 on the third on 05 minutes.
        wheel(activity, R.id.picker_wheel_year).setCurrentIndex(30);
        wheel(activity, R.id.picker_wheel_month).setCurrentIndex(14);
        wheel(activity, R.id.picker_wheel_day).setCurrentIndex(5);
        assertEquals("2030年03月06日 14:05", text(activity, R.id.rem_date_text));
        assertRemind("{\"type\":0,\"y\":2030,\"m\":3,\"d\":6,\"h\":14,\"mt\":5,\"lunar\":0,\"cycle\":0,"
                + "\"notice\":[0,5]}", save(activity));
    }

    @Test
    public void tappingThePickerInTimedModeSwitchesTheDateToLunar() throws Exception {
        RemindSelectActivity activity = start("{\"type\":0,\"y\":2030,\"m\":2,\"d\":10,\"h\":8,\"mt\":0}");
        // Tapping the picker area switches to the lunar calendar and converts the chosen day:
        // solar 10 February 2030 becomes 正月初八, saved as m 1, d 8 with lunar 1, while hour and
        // minute stay.
        click(activity, R.id.picker_container);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.picker_lunar_indicator).getVisibility());
        assertEquals("2030年正月初八 08:00", text(activity, R.id.rem_date_text));
        assertRemind("{\"y\":2030,\"m\":1,\"d\":8,\"h\":8,\"mt\":0,\"lunar\":1}", save(activity));
    }

    @Test
    public void birthdayTypeUsesDateWheelsThatConvertAndRebuildTheDays() throws Exception {
        RemindSelectActivity activity = start(null);
        // This type, saved as type 1, shows rem_date_lunar instead of rem_date_solar and brings
        // the defaults the saved JSON below shows: notice [0,1440], cycle 4 and 09:00.
        click(activity, R.id.type_custom_repeat);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rem_date_lunar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rem_date_solar).getVisibility());
        assertEquals("准点，提前1天", text(activity, R.id.rem_notice_text));

        PickerView picker = activity.findViewById(R.id.datePicker);
        // Here the wheels are year, month and day: the year wheel starts at 1901, so index 129 is
        // 2030; month index 1 is February and day index 9 the 10th.
        wheel(activity, R.id.picker_wheel_year).setCurrentIndex(2030 - 1901);
        wheel(activity, R.id.picker_wheel_month).setCurrentIndex(1);
        wheel(activity, R.id.picker_wheel_day).setCurrentIndex(9);
        // 2030 is not divisible by 4, so the day wheel is rebuilt with 28 days for February.
        assertEquals(28, picker.days.length);
        assertEquals("2030年02月10日", text(activity, R.id.rem_date_text));

        click(activity, R.id.picker_container);
        assertEquals("正月", picker.lunarMonths[wheel(activity, R.id.picker_wheel_month).getCurrentIndex()]);
        assertEquals("2030年正月初八", text(activity, R.id.rem_date_text));
        assertRemind("{\"type\":1,\"y\":2030,\"m\":1,\"d\":8,\"h\":9,\"mt\":0,\"lunar\":1,\"cycle\":4,"
                + "\"notice\":[0,1440]}", save(activity));
    }

    @Test
    public void repeatAndLeadTimeRowsOpenTheirChoosersAndTakeTheResult() throws Exception {
        // A type 2 remind with no notice list, so the notice chooser below receives the default
        // [0,1440].
        RemindSelectActivity activity = start("{\"type\":2,\"y\":2030,\"m\":3,\"d\":5,\"cycle\":4}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rem_date_repeat).getVisibility());
        click(activity, R.id.cycle);
        Intent cycle = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemindCycleActivity.class.getName(), cycle.getComponent().getClassName());
        assertEquals(2030, cycle.getIntExtra("year", 0));
        assertEquals(3, cycle.getIntExtra("month", 0));
        assertEquals(5, cycle.getIntExtra("date", 0));
        assertTrue(cycle.getBooleanExtra("yearly_only", false));
        // receiveResult delivers the reply as if the chooser had finished with cycle 3.
        shadowOf(activity).receiveResult(cycle, Activity.RESULT_OK, new Intent().putExtra("cycle", 3));

        click(activity, R.id.notice);
        Intent notice = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemindNoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(2, notice.getIntExtra("type", 0));
        assertEquals(Arrays.asList(0, 1440), notice.getIntegerArrayListExtra("notice"));
        shadowOf(activity).receiveResult(notice, Activity.RESULT_OK,
                new Intent().putExtra("notice", new ArrayList<>(Arrays.asList(1440, 2880))));
        idle();
        assertEquals("提前1天，提前2天", text(activity, R.id.rem_notice_text));
        assertRemind("{\"type\":2,\"cycle\":3,\"notice\":[1440,2880]}", save(activity));
    }

    @Test
    public void aRecreatedScreenKeepsOneEditorWithTheReminder() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemindSelectActivity.class)
                .putExtra("remind", "{\"type\":0,\"y\":2030,\"m\":3,\"d\":5,\"h\":9,\"mt\":30}");
        // recreate() destroys and rebuilds the activity; expecting exactly one fragment catches an
        // editor added again on top of the restored one.
        RemindSelectActivity activity = Robolectric.buildActivity(RemindSelectActivity.class, intent).setup().recreate().get();
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals("2030年03月05日 09:30", text(activity, R.id.rem_date_text));
        assertRemind("{\"y\":2030,\"m\":3,\"d\":5,\"h\":9,\"mt\":30}", save(activity));
    }

    @Test
    public void switchedOffSavesNoReminder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        RemindSelectActivity activity = start("{\"type\":0,\"y\":2030,\"m\":3,\"d\":5,\"h\":9,\"mt\":30}");
        // Tapping the date row switches the reminder off, shown by rem_cycle_icon. Save then hands
        // back no remind extra and, though notifications are off, shows no dialog.
        click(activity, R.id.date);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rem_cycle_icon).getVisibility());
        assertNull(save(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withNotificationsOffSaveAsksToOpenTheirSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        RemindSelectActivity activity = start("{\"type\":0,\"y\":2030,\"m\":3,\"d\":5,\"h\":9,\"mt\":30}");
        // With notifications off and the reminder on, save opens this dialog and keeps the
        // activity open.
        click(activity, R.id.back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请打开通知权限", shadowOf(dialog).getTitle().toString());
        assertFalse(activity.isFinishing());

        // The positive button starts the app notification settings for this package and also
        // finishes with the edited remind, shown by y 2030 in the result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertTrue(activity.isFinishing());
        assertEquals(2030, new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("remind")).getInt("y"));
    }
}
