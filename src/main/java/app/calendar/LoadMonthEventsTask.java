package app.calendar;

/**
 * 加载月面板数据
 */
public class LoadMonthEventsTask implements Runnable {
    public final CalendarDataManager calendar;
    public final int year;
    public final int month;
    public LoadMonthEventsTask(CalendarDataManager calendar, int year, int month) {
        this.calendar = calendar;
        this.year = year;
        this.month = month;
    }


    /**
     * Rebuilds one month's reminders through CalendarDataManager.loadMonthEvents, using the values
     * fixed at construction.
     */
    public void run() {
        CalendarDataManager.loadMonthEvents(calendar, year, month);
    }
}
