/*
 * Sends a date picked in the month grid back as the result of SelectDateActivity and finishes it.
 */
package app.calendar;

import android.app.Activity;
import android.content.Intent;

import cn.teldeza.water.remind.SelectDateActivity;

public class DateResultListener implements MonthAdapter.OnDateSelectedListener{

    public final SelectDateActivity activity;
    public DateResultListener(SelectDateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(int y, int m, int d) {
        Intent data = new Intent();
        data.putExtra("year", y);
        data.putExtra("month", m);
        // The day of month goes under the key date, beside year and month.
        data.putExtra("date", d);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

}
