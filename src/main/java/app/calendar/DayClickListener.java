package app.calendar;

/**
 * A tap on a day of the shown month selects it.
 */
public class DayClickListener implements CalendarView.OnDayClickListener {

    public final CalendarPagerView pager;

    public DayClickListener(CalendarPagerView pager) {
        this.pager = pager;
    }

    @Override
    public void onItemClick(DayCell day) {
        pager.updateSelection(day.year, day.month, day.day, false);
    }
}
