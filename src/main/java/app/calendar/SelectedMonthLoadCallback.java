package app.calendar;

import java.util.ArrayList;

/**
 * Shows the selected month on the middle page, selects targetDay in it and tells the listener the
 * day and the page's new height.
 */
public class SelectedMonthLoadCallback implements CalendarDataManager.MonthDataCallback {

    public final CalendarPagerView pager;
    public final int targetDay;

    public SelectedMonthLoadCallback(CalendarPagerView pager, int targetDay) {
        this.pager = pager;
        this.targetDay = targetDay;
    }

    @Override
    public void onMonthsLoaded(ArrayList months) {
        DayCell first = (DayCell) months.get(0);
        // A later selection of another month has its own load on the way.
        if (first.year != pager.selectedYear || first.month != pager.selectedMonth) {
            return;
        }
        pager.selectedDay = targetDay;
        CalendarView view = (CalendarView) CalendarPagerView.getFlipView(pager).getNowSelectView();
        view.setData(months);
        view.setDate(targetDay);
        CalendarPagerView.CalendarListener listener = CalendarPagerView.getListener(pager);
        if (listener != null) {
            listener.onDaySelected((DayCell) months.get(targetDay - 1));
            listener.onMonthSelected(pager.getSelectedViewHeight());
        }
    }
}
