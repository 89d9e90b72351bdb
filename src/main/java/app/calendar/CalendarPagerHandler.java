package app.calendar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The delayed refresh after a selection: loads the months on both sides of the selected one.
 */
public class CalendarPagerHandler extends Handler {

    public final CalendarPagerView pager;

    public CalendarPagerHandler(CalendarPagerView pager) {
        super(Looper.getMainLooper());
        this.pager = pager;
    }

    @Override
    public void handleMessage(Message msg) {
        CalendarPagerView.requestPrevMonth(pager, pager.selectedYear, pager.selectedMonth);
        CalendarPagerView.requestNextMonth(pager, pager.selectedYear, pager.selectedMonth);
    }
}
