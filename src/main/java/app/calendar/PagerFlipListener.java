package app.calendar;

import cn.teldeza.water.common.HorizontalFlipView;

import java.util.Calendar;

/**
 * A swipe has moved the pager one page: the new middle page becomes the selected month, which
 * loads it again and, after the delayed refresh, its neighbours.
 */
public class PagerFlipListener implements HorizontalFlipView.FlipListener {

    public final CalendarPagerView pager;

    public PagerFlipListener(CalendarPagerView pager) {
        this.pager = pager;
    }

    @Override
    public void onFlip(boolean isNext) {
        Calendar cal = Calendar.getInstance();
        cal.set(pager.selectedYear, pager.selectedMonth - 1, 1);
        cal.add(Calendar.MONTH, isNext ? 1 : -1);
        pager.selectDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 0);
    }
}
