/*
 * Builds the reminder events of one solar month and attaches them to that month's cached day cells
 * when run. It reads rows from several RemindStore queries, labelling some with years and
 * expanding weekly rows over the month. It then adds lunar cycle events from
 * CalendarDataManager.getCycleEvents for each lunar month that overlaps the solar month, shifted
 * onto solar days. The combined list is sorted by time of day. If the month's cells are cached
 * under its yyyyMM key, their event lists are rebuilt and an IntPair(year, month) is posted on the
 * default EventBus.
 */
package app.calendar;

import android.database.Cursor;

import app.calendar.sanfu.LunarCalendar;
import app.folder.model.IntPair;
import app.notebook.db.RemindStore;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * 组装月面板数据
 */
public class MonthDataBuilder implements Runnable {
    /**
     * Owning manager. It supplies the context, cycle-event lookup, comparator and month cache that
     * run uses through CalendarDataManager's static accessors.
     */
    public final CalendarDataManager calendar;
    public final int year;
    /**
     * 1-based month (1 to 12). The code subtracts 1 for java.util.Calendar and zero-pads it to two
     * digits for the cache key.
     */
    public final int month;
    public MonthDataBuilder(CalendarDataManager calendars, int year, int month) {
        super();
        this.calendar = calendars;
        this.year = year;
        this.month = month;
    }

    @Override
    public void run() {

        ArrayList<CalendarDataManager.CalendarEvent> eventList = new ArrayList<CalendarDataManager.CalendarEvent>();
        RemindStore remindStore = RemindStore.getInstance(CalendarDataManager.getContext(calendar));
        LunarCalendar lunarCalendar = LunarCalendar.getInstance();
        // dayMax serves as the month's last day: it clamps cycle days, bounds the weekly expansion
        // and is the day probed for the month-end lunar date.
        int dayMax = lunarCalendar.getDaysInMonth(year, month);

        /**
         * 加载某天的提醒事件
         */
        Cursor cur = remindStore.querySolarMonth(year, month);
        // A null cursor skips the block. A non-null cursor is closed after reading, even when it
        // has no rows.
        if (null != cur) {
            if (cur.moveToFirst()) {
                do {
                    CalendarDataManager.CalendarEvent ev = calendar.new CalendarEvent();
                    ev.noteId = cur.getInt(cur.getColumnIndex("noteid"));
                    ev.title = cur.getString(cur.getColumnIndex("title"));
                    ev.hour = cur.getInt(cur.getColumnIndex("hour"));
                    ev.minute = cur.getInt(cur.getColumnIndex("minute"));
                    // The date column becomes ev.day, and later ev.day - 1 indexes the cached day
                    // cells, so day 1 goes to cell 0.
                    ev.day = cur.getInt(cur.getColumnIndex("date"));
                    eventList.add(ev);
                } while (cur.moveToNext());
            }
            cur.close();
        }

        // 出生日等
        cur = remindStore.querySolarCycle4Month(year, month);
        if(null !=cur) {
            if (cur.moveToFirst()) {
                do {
                    CalendarDataManager.CalendarEvent ev = calendar.new CalendarEvent();
                    ev.noteId = cur.getInt(cur.getColumnIndex("noteid"));
                    ev.title = cur.getString(cur.getColumnIndex("title"));
                    ev.hour = cur.getInt(cur.getColumnIndex("hour"));
                    ev.minute = cur.getInt(cur.getColumnIndex("minute"));
                    ev.day = cur.getInt(cur.getColumnIndex("date"));
                    int rmdYear = cur.getInt(cur.getColumnIndex("year"));
                    int rmdType = cur.getInt(cur.getColumnIndex("type"));
                    // Clamps a day the month does not have: a row for day 31 lands on day 30 when
                    // dayMax is 30.
                    if (ev.day > dayMax)
                        ev.day = dayMax;
                    // Type 1 and type 2 rows get a suffix: the plain label in the reminder's own
                    // year, otherwise the year difference. Example: year 2024, rmdYear 1990 gives
                    // title + "[34周岁]". Other types keep their title.
                    if (rmdType == 1) {
                        if (year == rmdYear) {
                            ev.title = ev.title + "[出生日]";
                        } else {
                            ev.title = ev.title + "[" + (year - rmdYear) + "周岁]";
                        }
                    } else if (rmdType == 2) {
                        if (year == rmdYear) {
                            ev.title = ev.title + "[起始日]";
                        } else {
                            ev.title = ev.title + "[" + (year - rmdYear) + "周年]";
                        }
                    }
                    eventList.add(ev);
                } while (cur.moveToNext());
            }
            cur.close();
        }
        // These rows get the same day clamp but no title suffix.
        cur = remindStore.querySolarCycle3Before(year, month);
        if(null !=cur) {
            if (cur.moveToFirst()) {
                do {
                    CalendarDataManager.CalendarEvent ev = calendar.new CalendarEvent();
                    ev.noteId = cur.getInt(cur.getColumnIndex("noteid"));
                    ev.title = cur.getString(cur.getColumnIndex("title"));
                    ev.hour = cur.getInt(cur.getColumnIndex("hour"));
                    ev.minute = cur.getInt(cur.getColumnIndex("minute"));
                    ev.day = cur.getInt(cur.getColumnIndex("date"));
                    if (ev.day > dayMax)
                        ev.day = dayMax;
                    eventList.add(ev);
                } while (cur.moveToNext());
            }
            cur.close();
        }
        // 每周几提醒：从提醒日期起，本月中每个相同星期几都加入
        cur = remindStore.querySolarCycle2Before(year, month);
        if (null != cur) {
            if (cur.moveToFirst()) {
                // One Calendar is reused for every row. It is safe to reuse because each set call
                // below overwrites year, month and day before DAY_OF_WEEK is read.
                Calendar cal = Calendar.getInstance();
                do {
                    String title = cur.getString(cur.getColumnIndex("title"));
                    int yr = cur.getInt(cur.getColumnIndex("year"));
                    int mon = cur.getInt(cur.getColumnIndex("month"));
                    int date = cur.getInt(cur.getColumnIndex("date"));
                    int h = cur.getInt(cur.getColumnIndex("hour"));
                    int min = cur.getInt(cur.getColumnIndex("minute"));
                    cal.set(yr, mon - 1, date);
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). weekOfDate is the weekday
                    // of the reminder's own date, and weekOfMonth is the weekday of day 1 of the
                    // built month.
                    int weekOfDate = cal.get(Calendar.DAY_OF_WEEK);

                    cal.set(year, month - 1, 1);
                    int weekOfMonth = cal.get(Calendar.DAY_OF_WEEK);

                    int dayOfMonth = 1;
                    // Finds the first day of the month that falls on the reminder's weekday.
                    // Example: day 1 is a Wednesday (4) and the reminder is on a Monday (2); since
                    // 4 > 2, the result is 1 + (7 - 4 + 2) = 6, and the loop then adds days 6, 13,
                    // 20 and 27.
                    if (weekOfMonth <= weekOfDate) {
                        dayOfMonth = dayOfMonth + (weekOfDate - weekOfMonth);
                    } else {
                        dayOfMonth = dayOfMonth + (7 - weekOfMonth + weekOfDate);
                    }
                    while (dayOfMonth <= dayMax) {
                        boolean ok = true;
                        // In the reminder's own year and month, occurrences before its start date
                        // are skipped; later days are kept.
                        if (year == yr && month == mon && dayOfMonth < date)
                            ok = false;
                        if (ok) {
                            CalendarDataManager.CalendarEvent ev = calendar.new CalendarEvent();
                            ev.noteId = cur.getInt(cur.getColumnIndex("noteid"));
                            ev.title = title;
                            ev.hour = h;
                            ev.minute = min;
                            ev.day = dayOfMonth;
                            eventList.add(ev);
                        }
                        dayOfMonth += 7;
                    }
                } while (cur.moveToNext());
            }
            cur.close();
        }

        /**
         * 处理农历，月初
         * 出现跨月或跨年，则对次月加载
         */
        long[] nlunar = lunarCalendar.solarToLunar(year, month, 1);
        int iy = (int) nlunar[0];
        int im = (int) nlunar[1];
        int id = (int) nlunar[2];
        int isleap = (int) nlunar[6];
        ArrayList<CalendarDataManager.CalendarEvent> cycleTempList = CalendarDataManager.getCycleEvents(calendar, iy, im, id);
        for (int i = 0, si = cycleTempList.size(); i < si; i++) {
            CalendarDataManager.CalendarEvent ev = cycleTempList.get(i);
            // Adding 0 keeps the returned day values as they are for the lunar month holding solar
            // day 1.
            ev.day = ev.day + (0);
            eventList.add(ev);
        }
        /**
         * 月中
         */
        nlunar = lunarCalendar.solarToLunar(year, month, 15);
        int iy2 = (int) nlunar[0];
        int im2 = (int) nlunar[1];
        int id2 = (int) nlunar[2];
        int isleap2 = (int) nlunar[6];
        boolean flag2 = false;
        // A differing year, month or leap flag on the 15th means a new lunar month began within
        // days 2 to 15, so that month's events are loaded too.
        if (isleap2 != isleap || im2 != im || iy2 != iy)
            flag2 = true;
        // 进行本月数据加载
        if (flag2) {
            // This offset aligns the new lunar month with the 15th. Example: if the 15th is lunar
            // day 3, the offset is 12, so an event with day 1 moves to 13 and one with day 3 moves
            // to 15.
            int offsetDate = 15 - id2;
            cycleTempList = CalendarDataManager.getCycleEvents(calendar, iy2, im2, 1);
            for (int i = 0, si = cycleTempList.size(); i < si; i++) {
                CalendarDataManager.CalendarEvent ev = cycleTempList.get(i);
                ev.day = ev.day + (offsetDate);
                eventList.add(ev);
            }
        }
        /**
         * 判断月末
         */
        nlunar = lunarCalendar.solarToLunar(year, month, dayMax);
        int iy3 = (int) nlunar[0];
        int im3 = (int) nlunar[1];
        int id3 = (int) nlunar[2];
        int isleap3 = (int) nlunar[6];
        boolean flag3 = false;
        // The month-end lunar date is compared with the most recently loaded lunar month: the
        // 15th's if flag2 is set, otherwise the 1st's. This means a third lunar month is loaded
        // only when it has not been covered yet.
        if (flag2) {
            if (isleap3 != isleap2)
                flag3 = true;
            else if (im3 != im2)
                flag3 = true;
            else if (iy3 != iy2)
                flag3 = true;
        } else {
            if (isleap3 != isleap)
                flag3 = true;
            else if (im3 != im)
                flag3 = true;
            else if (iy3 != iy)
                flag3 = true;
        }

        if (flag3) {
            // Example: with dayMax 31 and a month-end lunar day of 5, the offset is 26, so an
            // event with day 5 lands on 31.
            int offsetDate = dayMax - id3;
            cycleTempList = CalendarDataManager.getCycleEvents(calendar, iy3, im3, 1);
            for (int i = 0, si = cycleTempList.size(); i < si; i++) {
                CalendarDataManager.CalendarEvent ev = cycleTempList.get(i);
                ev.day = ev.day + (offsetDate);
                eventList.add(ev);
            }
        }

        int nsize = eventList.size();
        // Collections.sort is stable, so events with equal times keep their insertion order.
        // Because each day's cell receives events in list order, each cell ends up in time order.
        if (nsize > 1) {
            Collections.sort(eventList, CalendarDataManager.getEventComparator(calendar));
        }

        // 加载日面板到月接口
        String m = year + (month < 10 ? "0" : "") + month;
        // Only a month already in the cache is updated. Otherwise run ends without touching cells
        // or posting.
        if (CalendarDataManager.getCache(calendar).containsKey(m)) {
            ArrayList<DayCell> list = (ArrayList<DayCell>) CalendarDataManager.getCache(calendar).get(m);
            int ssize = list.size();
            boolean flag = false;
            for (int i = 0; i < ssize; i++) {
                DayCell cell = list.get(i);
                // Existing lists are emptied first so a rerun does not duplicate events. The flag
                // records the clearing so removals also trigger the post.
                if (cell.events != null) {
                    cell.events.clear();
                    flag = true;
                }
            }
            for (int i = 0; i < nsize; i++) {
                CalendarDataManager.CalendarEvent ev = eventList.get(i);
                int index = ev.day - 1;

                // Events whose day index is not below the cached list's size are dropped,
                // including shifted lunar days that run past the list's end.
                if (index < ssize) {
                    DayCell cell = list.get(index);
                    CycleItem item = new CycleItem();
                    item.id = ev.noteId;
                    item.label = ev.title;
                    item.hour = ev.hour;
                    item.minute = ev.minute;
                    // A cell gets its event list only when its first event arrives.
                    if (cell.events == null) {
                        cell.events = new ArrayList<CycleItem>();
                    }
                    cell.events.add(item);
                }
            }

            if (nsize > 0)
                flag = true;
            // A post is made when old lists were cleared or new events were added, so a month that
            // had no events before and none now posts nothing.
            if (flag) {
                EventBus.getDefault().post(new IntPair(year, month));
            }
        }
    }
}
