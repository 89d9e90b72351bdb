/*
 * Forwards calendar pager events to the CalendarFragment it was built with. A selected day is
 * written into the fragment's selected year, month and day and into its month adapter. It is then
 * reported to the fragment's callback with a flag telling whether it is the fragment's current
 * date, and reminders are reloaded only when the date differs from the previous selection.
 */
package app.calendar;

/**
 * Calendar page listener bridge - handles date and month selection
 */
public class DatePickBridge implements CalendarPagerView.CalendarListener {

    public final CalendarFragment host;

    public DatePickBridge(CalendarFragment host) {
        this.host = host;
    }

    @Override
    public void onDaySelected(DayCell day) {
        // Computed before the setters below overwrite the stored selection; after them it would
        // always be false and reminders would never reload.
        boolean dateChanged = CalendarFragment.getSelectedDay(host) != day.day
                || CalendarFragment.getSelectedMonth(host) != day.month
                || CalendarFragment.getSelectedYear(host) != day.year;

        if (CalendarFragment.getMonthAdapter(host) != null) {
            CalendarFragment.getMonthAdapter(host).setSelectedDay(day);
        }

        CalendarFragment.setSelectedYear(host, day.year);
        CalendarFragment.setSelectedMonth(host, day.month);
        CalendarFragment.setSelectedDay(host, day.day);

        if (CalendarFragment.getCallback(host) != null) {
            boolean isToday = false;
            // Runs after the update, so it compares the newly selected date with the fragment's
            // current date.
            if (CalendarFragment.getSelectedDay(host) == CalendarFragment.getCurrentDay(host)
                    && CalendarFragment.getSelectedMonth(host) == CalendarFragment.getCurrentMonth(host)
                    && CalendarFragment.getSelectedYear(host) == CalendarFragment.getCurrentYear(host)) {
                isToday = true;
            }
            CalendarFragment.getCallback(host).onDateSelected(day.year, day.month, day.day, isToday);
        }

        if (dateChanged) {
            CalendarFragment.loadRemindsFor(host,
                    CalendarFragment.getSelectedYear(host),
                    CalendarFragment.getSelectedMonth(host),
                    CalendarFragment.getSelectedDay(host));
        }
    }

    @Override
    public void onMonthSelected(int height) {
        // Passes the height reported by the pager to the adapter; without an adapter the event is
        // dropped.
        if (CalendarFragment.getMonthAdapter(host) != null) {
            CalendarFragment.getMonthAdapter(host).updatePagerHeight(height);
        }
    }
}
