/*
 * When run, builds one month's data, caches it, attaches events and posts the result to the
 * loader's handler for ListResultPoster to deliver.
 */
package app.calendar;

import java.util.ArrayList;

public class MonthLoadTask implements Runnable{

    public final CalendarDataManager loader;
    public final int year;
    public final int month;
    public final String cacheKey;
    public final CalendarDataManager.MonthDataCallback callback;
    public MonthLoadTask(CalendarDataManager loader, int y, int m, String key, CalendarDataManager.MonthDataCallback callback) {
        this.loader = loader;
        this.year = y;
        this.month = m;
        this.cacheKey = key;
        this.callback = callback;
    }

    @Override
    public void run() {

        ArrayList months = CalendarDataManager.createMonthData(loader, year, month);
        // The cache gets the list from createMonthData, stored before attachMonthEvents runs; the
        // posted list is what attachMonthEvents returns.
        CalendarDataManager.getCache(loader).put(cacheKey, months);
        ArrayList withEvents = CalendarDataManager.attachMonthEvents(loader, year, month, months);
        loader.handler.post(new ListResultPoster(this, withEvents));
    }

}
