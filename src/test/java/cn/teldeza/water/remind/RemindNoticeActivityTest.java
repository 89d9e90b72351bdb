/*
 * Checks the lead-time chooser, started with a reminder type and the lead times already chosen, in
 * minutes. At most three may be selected: once three are on, the remaining rows turn the disabled
 * colour and ignore taps until one is deselected. Pressing back returns RESULT_OK with the chosen
 * minutes ordered by their rows, not by tap order. Type 1 hides the minute rows and keeps the day
 * rows.
 */
package cn.teldeza.water.remind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.teldeza.water.R;
import testsupport.Singletons;

@RunWith(RobolectricTestRunner.class)
public class RemindNoticeActivityTest {

    @Before
    public void setUp() {
        Singletons.reset();
    }

    private RemindNoticeActivity start(int type, Integer... notice) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemindNoticeActivity.class)
                .putExtra("type", type)
                .putExtra("notice", new ArrayList<>(Arrays.asList(notice)));
        return Robolectric.buildActivity(RemindNoticeActivity.class, intent).setup().get();
    }

    @Test
    public void atMostThreeLeadTimesAreChosenAndReturnedInTableOrder() {
        // Starts with 5 minutes and on time (0) chosen; tapping selectDay2 adds 2880, that is 2 ×
        // 1440 minutes, making three.
        RemindNoticeActivity activity = start(0, 5, 0);
        activity.findViewById(R.id.selectDay2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iconSelectedD2).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iconUnselectedD2).getVisibility());
        int disabled = activity.getResources().getColor(R.color.item_disable_text);
        assertEquals(disabled, ((TextView) activity.findViewById(R.id.itemText3)).getCurrentTextColor());

        // With three already chosen, this tap is ignored and 30 stays unselected.
        activity.findViewById(R.id.selectMin30).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iconSelectedMin30).getVisibility());
        // Deselecting on time frees a slot, so the next tap on 30 minutes is taken.
        activity.findViewById(R.id.selectInRealTime).performClick();
        activity.findViewById(R.id.selectMin30).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iconSelectedMin30).getVisibility());

        activity.findViewById(R.id.back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Tap order was 5, 2880, 30, yet the result lists 5, 30, 2880.
        assertEquals(Arrays.asList(5, 30, 2880), shadowOf(activity).getResultIntent().getIntegerArrayListExtra("notice"));
    }

    @Test
    public void dateOnlyTypesHideTheMinuteRows() {
        RemindNoticeActivity activity = start(1, 0, 1440);
        int[] minuteRows = {R.id.selectMin5, R.id.selectMin15, R.id.selectMin30, R.id.selectMin60};
        for (int id : minuteRows) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectDay3).getVisibility());
        // The preselected 1440 lights the one-day row.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iconSelectedD1).getVisibility());
    }
}
