/*
 * Checks the repeat-cycle chooser, which is started with a year, month, day and lunar flag and
 * labels its weekly, monthly and yearly rows from that date. Tapping an enabled row finishes with
 * RESULT_OK and a cycle code in the "cycle" extra: 2 for the weekly row and 4 for the yearly row.
 * With yearly_only set, the other rows are drawn in the disabled colour and ignore taps.
 */
package cn.teldeza.water.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.teldeza.water.R;
import testsupport.Singletons;

@RunWith(RobolectricTestRunner.class)
public class RemindCycleActivityTest {

    @Before
    public void setUp() {
        Singletons.reset();
    }

    private RemindCycleActivity start(int year, int month, int date, boolean lunar, boolean yearlyOnly) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemindCycleActivity.class)
                .putExtra("year", year).putExtra("month", month).putExtra("date", date)
                .putExtra("is_lunar", lunar);
        // When yearlyOnly is false the extra is left out entirely rather than set to false, so the
        // first test covers an intent without it.
        if (yearlyOnly) {
            intent.putExtra("yearly_only", true);
        }
        return Robolectric.buildActivity(RemindCycleActivity.class, intent).setup().get();
    }

    private static TextView item(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void solarDateLabelsTheOptionsAndWeeklyIsReturned() {
        // 5 March 2030 falls on a Tuesday, hence 周二; month is one-based, so 3 shows as 03月.
        RemindCycleActivity activity = start(2030, 3, 5, false, false);
        assertEquals("按周重复，每周（周二)", item(activity, R.id.itemText1).getText().toString());
        assertEquals("按月重复，每月（05日）", item(activity, R.id.itemText2).getText().toString());
        assertEquals("按年重复，每年（03月05日）", item(activity, R.id.itemText3).getText().toString());
        item(activity, R.id.itemText1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("cycle", -1));
    }

    @Test
    public void lunarYearlyOnlyDateGreysTheOthersAndTakesOnlyYearly() {
        RemindCycleActivity activity = start(2030, 1, 8, true, true);
        // 正月初八 2030 is Sunday 10 February 2030.
        assertEquals("按周重复，每周（周日)", item(activity, R.id.itemText1).getText().toString());
        assertEquals("按月重复，每月（初八）", item(activity, R.id.itemText2).getText().toString());
        assertEquals("按年重复，每年（正月初八）", item(activity, R.id.itemText3).getText().toString());
        int disabled = activity.getResources().getColor(R.color.item_disable_text);
        assertEquals(disabled, item(activity, R.id.itemText0).getCurrentTextColor());
        item(activity, R.id.itemText0).performClick();
        item(activity, R.id.itemText2).performClick();
        // Neither tap on a disabled row may finish the activity; only the yearly row below does.
        assertFalse(activity.isFinishing());
        item(activity, R.id.itemText3).performClick();
        assertEquals(4, shadowOf(activity).getResultIntent().getIntExtra("cycle", -1));
    }
}
