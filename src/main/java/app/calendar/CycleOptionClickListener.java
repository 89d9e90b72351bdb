/*
 * Turns a tap on one of the cycle option views into a result for RemindCycleActivity: the chosen
 * id goes into a result intent under "cycle", the result is set as OK and the activity finishes.
 * In yearly-only mode only the year option responds.
 */
package app.calendar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.teldeza.water.remind.RemindCycleActivity;

/**
 * Cycle option selection handler
 */
public class CycleOptionClickListener implements View.OnClickListener {

    public final RemindCycleActivity activity;

    public CycleOptionClickListener(RemindCycleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent resultIntent = new Intent();
        // Cycle ids produced here are none 0, week 2, month 3 and year 4. Id 1 is never produced by
        // this listener.
        int cycleId = 0;
        // Views are compared by identity with the activity's option views; in yearly-only mode the
        // first three options return before any result is set, so the activity stays open.
        if (v == RemindCycleActivity.getNoRepeatText(activity)) {
            if (RemindCycleActivity.isYearlyOnly(activity)) {
                return;
            }
            cycleId = 0;
        } else if (v == RemindCycleActivity.getWeekText(activity)) {
            if (RemindCycleActivity.isYearlyOnly(activity)) {
                return;
            }
            cycleId = 2;
        } else if (v == RemindCycleActivity.getMonthText(activity)) {
            if (RemindCycleActivity.isYearlyOnly(activity)) {
                return;
            }
            cycleId = 3;
        } else if (v == RemindCycleActivity.getYearText(activity)) {
            cycleId = 4;
        } else {
            // A tap on any other view is ignored and sets no result.
            return;
        }
        resultIntent.putExtra("cycle", cycleId);
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }
}
