/*
 * Receives the loaded month meant for the page after the selected one and puts it there only if it
 * is still the month following the current selection.
 */
package app.calendar;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fills the page after the selected month, unless the selection has moved on meanwhile.
 */
public class NextMonthLoadCallback implements CalendarDataManager.MonthDataCallback {

    public final CalendarPagerView pager;

    public NextMonthLoadCallback(CalendarPagerView pager) {
        this.pager = pager;
    }

    @Override
    public void onMonthsLoaded(ArrayList months) {
        DayCell first = (DayCell) months.get(0);
        Calendar cal = Calendar.getInstance();
        cal.set(pager.selectedYear, pager.selectedMonth - 1, 1);
        cal.add(Calendar.MONTH, 1);
        // The month after the selection is recomputed now, so a load that finishes after the
        // selection has moved is ignored.
        if (first.year == cal.get(Calendar.YEAR) && first.month == cal.get(Calendar.MONTH) + 1) {
            ((CalendarView) CalendarPagerView.getFlipView(pager).getNextView()).setData(months);
        }
    }
}
