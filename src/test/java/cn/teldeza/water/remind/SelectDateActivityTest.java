/*
 * Checks the date chooser. Started with a year, it lists one row per year from 1920 to 2099, the
 * first visible row being that year, and each row holds month grids drawn by PickMonthItemView.
 * tap sends a down/up pair to the centre of a grid cell, so a test can hit blanks, out-of-range
 * cells and real days. Only a real day finishes the activity, returning year, month and date
 * extras.
 */
package cn.teldeza.water.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.teldeza.water.R;
import testsupport.Singletons;

/**
 * A fixed screen size keeps the grid's cell sizes the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SelectDateActivityTest {

    @Before
    public void setUp() {
        Singletons.reset();
    }

    static void tap(PickMonthItemView view, int cellIndex) {
        // Cells run row by row, seven to a row: index i sits in column i % 7 and row i / 7, with x
        // offset by the view's margin. Index 27, for example, is column 6 of row 3.
        float x = view.margin + (cellIndex % 7 + 0.5f) * view.cellWidth;
        float y = (cellIndex / 7 + 0.5f) * view.cellHeight;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheYearsAndReturnsTheTappedDay() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectDateActivity.class).putExtra("year", 2025);
        SelectDateActivity activity = Robolectric.buildActivity(SelectDateActivity.class, start).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView years = activity.findViewById(R.id.yearListView);
        // 1920 to 2099 inclusive gives 180 rows.
        assertEquals(2099 - 1920 + 1, years.getAdapter().getItemCount());
        View year = years.getChildAt(0);
        assertEquals("2025年", ((TextView) year.findViewById(R.id.month_title)).getText().toString());

        View decor = activity.getWindow().getDecorView();
        // Draws the whole window into an off-screen bitmap, so the month views have been drawn
        // before their fields are read and tapped.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // March 2025 starts on a Saturday: a header row, six blanks, then the 1st.
        PickMonthItemView march = year.findViewById(R.id.item_month_3);
        assertEquals(7 + 6, march.leadingBlanks);
        // Index 44 is the 32nd slot after the blanks, past March's 31 days, and index 9 is a blank
        // in the first week; neither finishes the activity.
        tap(march, 7 + 6 + 31);
        tap(march, 7 + 2);
        assertFalse(activity.isFinishing());

        // Index 27 minus 13 leading cells is slot 14, the 15th, the date returned below.
        tap(march, 7 + 6 + 14);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Arrays.asList(2025, 3, 15), Arrays.asList(result.getIntExtra("year", 0),
                result.getIntExtra("month", 0), result.getIntExtra("date", 0)));
    }
}
