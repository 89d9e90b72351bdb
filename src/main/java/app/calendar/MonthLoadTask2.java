package app.calendar;

/**
 * 加载月面板数据
 */
public class MonthLoadTask2 implements Runnable {
    public final CalendarDataManager calendar;
    public final int year;
    public final int month;
    public MonthLoadTask2(CalendarDataManager calendars, int year, int month) {
        this.calendar = calendars;
        this.year = year;
        this.month = month;
    }


    /**
     * Loads one month through CalendarDataManager.loadMonth, using the values fixed at
     * construction.
     */
    public void run() {
        CalendarDataManager.loadMonth(calendar, year, month);
    }
}
