/*
 * Trims the manager's month cache to the given month and up to two months on either side, then
 * reloads events for the months that remain. All five keys are computed with year rollover, and
 * all five lists are read before the cache is cleared, because the clear would drop them. Months
 * that were not cached stay uncached and are not reloaded. Every other cached month is discarded.
 */
package app.calendar;

import java.util.ArrayList;

/**
 * 只保留当前月及前后各两个月的缓存，并重新加载其中已缓存的月份
 */
public class NeighborMonthLoader implements Runnable {
    public final CalendarDataManager calendar;
    public final int year;
    public final int month;

    public NeighborMonthLoader(CalendarDataManager calendars, int year, int month) {
        this.calendar = calendars;
        this.year = year;
        this.month = month;
    }

    public void run() {
        ArrayList<DayCell> mcurList = null;
        ArrayList<DayCell> mPrevList = null;
        ArrayList<DayCell> mPrevPrevList = null;
        ArrayList<DayCell> mNextList = null;
        ArrayList<DayCell> mNextNextList = null;

        // Same yyyyMM key format as MonthDataBuilder, for example 2024 and 7 give "202407".
        String key = year + (month < 10 ? "0" : "") + month;
        mcurList = (ArrayList<DayCell>) CalendarDataManager.getCache(calendar).get(key);

        int prevMonth = month - 1;
        int prevYear = year;
        // January rolls back a year: 2024-01 gives previous key "202312".
        if (prevMonth < 1) {
            prevMonth = 12;
            prevYear = prevYear - 1;
        }
        String prevKey = prevYear + (prevMonth < 10 ? "0" : "") + prevMonth;
        mPrevList = (ArrayList<DayCell>) CalendarDataManager.getCache(calendar).get(prevKey);

        int prevPrevMonth = prevMonth - 1;
        int prevPrevYear = prevYear;
        // Example: 2024-02 gives "202401" as the previous month and "202312" as the one before it.
        if (prevPrevMonth < 1) {
            prevPrevMonth = 12;
            prevPrevYear = prevPrevYear - 1;
        }
        String prevPrevKey = prevPrevYear + (prevPrevMonth < 10 ? "0" : "") + prevPrevMonth;
        mPrevPrevList = (ArrayList<DayCell>) CalendarDataManager.getCache(calendar).get(prevPrevKey);

        int nextMonth = month + 1;
        int nextYear = year;
        // December rolls forward a year: 2024-12 gives next key "202501".
        if (nextMonth > 12) {
            nextMonth = 1;
            nextYear = nextYear + 1;
        }
        String nextKey = nextYear + (nextMonth < 10 ? "0" : "") + nextMonth;
        mNextList = (ArrayList<DayCell>) CalendarDataManager.getCache(calendar).get(nextKey);

        int nextNextMonth = nextMonth + 1;
        int nextNextYear = nextYear;
        // Example: 2024-11 gives "202412" as the next month and "202501" as the one after it.
        if (nextNextMonth > 12) {
            nextNextMonth = 1;
            nextNextYear = nextNextYear + 1;
        }
        String nextNextKey = nextNextYear + (nextNextMonth < 10 ? "0" : "") + nextNextMonth;
        mNextNextList = (ArrayList<DayCell>) CalendarDataManager.getCache(calendar).get(nextNextKey);

        // After the clear, a key is put back only if its list was found, so absent months remain
        // absent.
        CalendarDataManager.getCache(calendar).clear();
        if (mcurList != null)
            CalendarDataManager.getCache(calendar).put(key, mcurList);
        if (mPrevList != null)
            CalendarDataManager.getCache(calendar).put(prevKey, mPrevList);
        if (mNextList != null)
            CalendarDataManager.getCache(calendar).put(nextKey, mNextList);
        if (mPrevPrevList != null)
            CalendarDataManager.getCache(calendar).put(prevPrevKey, mPrevPrevList);
        if (mNextNextList != null)
            CalendarDataManager.getCache(calendar).put(nextNextKey, mNextNextList);

        // Reloads run for cached months only, the given month first, then its neighbours one away,
        // then those two away. Each call is passed the year computed for that month, so rollovers
        // carry through.
        if (mcurList != null)
            CalendarDataManager.loadMonthEvents(calendar, year, month);
        if (mPrevList != null)
            CalendarDataManager.loadMonthEvents(calendar, prevYear, prevMonth);
        if (mNextList != null)
            CalendarDataManager.loadMonthEvents(calendar, nextYear, nextMonth);
        if (mPrevPrevList != null)
            CalendarDataManager.loadMonthEvents(calendar, prevPrevYear, prevPrevMonth);
        if (mNextNextList != null)
            CalendarDataManager.loadMonthEvents(calendar, nextNextYear, nextNextMonth);
    }
}
