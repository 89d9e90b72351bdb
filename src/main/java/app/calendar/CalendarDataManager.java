/*
 * Builds calendar months for display and caches them. loadMonth keys a month as the year followed
 * by a two-digit month and runs MonthLoadTask on the shared executor; createMonthData makes the
 * per-day cells from LunarCalendar, the festival tables, the solar terms, SanFuCalendar and the
 * holiday JSON in AppPrefs. getCycleEvents reads lunar reminders from RemindStore and places them
 * on days of a lunar month. The cache, handler and comparator reach the helper tasks through
 * static accessors, and getInstance keeps a single shared instance.
 */
package app.calendar;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import app.calendar.sanfu.LunarCalendar;
import app.calendar.sanfu.SanFuCalendar;
import app.core.AppPrefs;
import app.core.TaskExecutor;
import app.notebook.db.RemindStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 日历数据与缓存：按月生成日面板（农历、节气、节日、三伏数九、假日），并挂上用户提醒。
 * Months are 1-based. The cache maps "yyyyMM" to one DayCell per day of that month, index 0 being
 * the 1st.
 */
public class CalendarDataManager {

    /** Fixed solar festivals: month * 100 + day, and the name. */
    public static final int[] solarFestivalDates = {101, 308, 312, 501, 504, 601, 701, 801, 910, 1001};
    /**
     * Parallel to solarFestivalDates: entry i names the date at index i, so both arrays must keep
     * the same length and order.
     */
    public static final String[] solarFestivalNames = {"元旦", "妇女节", "植树节", "劳动节", "青年节",
            "儿童节", "建党节", "建军节", "教师节", "国庆节"};
    /** Fixed lunar festivals: month * 100 + day, and the name. 除夕 is the last day of 腊月. */
    public static final int[] lunarFestivalDates = {101, 115, 202, 505, 707, 715, 815, 909, 1208, 1223, 1224};
    /**
     * Parallel to lunarFestivalDates by index; 除夕 is not listed because it is added separately on
     * the last day of 腊月.
     */
    public static final String[] lunarFestivalNames = {"春节", "元宵节", "龙抬头", "端午节", "七夕节",
            "中元节", "中秋节", "重阳节", "腊八节", "北方小年", "南方小年"};

    /**
     * Set once by getInstance and reused by every later caller, whatever context they pass.
     */
    public static CalendarDataManager instance;

    public Context context;
    /**
     * Concurrent because months are written from executor tasks while the main thread reads them.
     */
    public Map<String, ArrayList<DayCell>> cache = new ConcurrentHashMap<String, ArrayList<DayCell>>();
    /** Delivers loaded months on the main thread. */
    public Handler handler = new CalendarHandler(this);
    public Comparator eventComparator = new EventComparator(this);

    public CalendarDataManager(Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized CalendarDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new CalendarDataManager(context);
        }
        return instance;
    }

    public static Context getContext(CalendarDataManager calendar) {
        return calendar.context;
    }

    public static Map getCache(CalendarDataManager calendar) {
        return calendar.cache;
    }

    public static Comparator getEventComparator(CalendarDataManager calendar) {
        return calendar.eventComparator;
    }

    /**
     * Builds the month on the executor and hands its day list to the callback on the main thread.
     */
    public void loadMonth(int year, int month, MonthDataCallback callback) {
        // Month is zero-padded so keys have a fixed width: month 7 gives year + "07", month 11
        // gives year + "11"; getCycleItems must build the key the same way.
        String key = year + (month < 10 ? "0" : "") + month;
        TaskExecutor.getInstance().executor.execute(new MonthLoadTask(this, year, month, key, callback));
    }

    /**
     * Rebuilds the reminders of a cached month (MonthDataBuilder posts IntPair when cells change).
     */
    public static void loadMonthEvents(CalendarDataManager calendar, int year, int month) {
        new MonthDataBuilder(calendar, year, month).run();
    }

    /**
     * Reminders changed: keeps the cache of this month and two on each side and rebuilds their
     * reminders.
     */
    public void invalidateMonth(int year, int month) {
        // Runs off the main thread because rebuilding reminders queries the database.
        TaskExecutor.getInstance().executor.execute(new NeighborMonthLoader(this, year, month));
    }

    /**
     * Rebuilds the reminders of the month, then returns the given list unchanged.
     */
    public static ArrayList attachMonthEvents(CalendarDataManager calendar, int year, int month, ArrayList months) {
        loadMonthEvents(calendar, year, month);
        return months;
    }

    /** The reminders of one day, or null when its month is not loaded. */
    public ArrayList<CycleItem> getCycleItems(int year, int month, int day) {
        // Same key format as loadMonth.
        ArrayList<DayCell> list = cache.get(year + (month < 10 ? "0" : "") + month);
        if (list == null) {
            return null;
        }
        // The day is 1-based and the list starts at the 1st, so day 1 is index 0.
        ArrayList<CycleItem> events = list.get(day - 1).events;
        // A copy is returned, so a caller that changes the list leaves the cached cell untouched.
        return events == null ? null : new ArrayList<CycleItem>(events);
    }

    /** Fixed solar festivals of the month. */
    public ArrayList<DayRemindInfo> getSolarReminds(int year, int month) {
        ArrayList<DayRemindInfo> list = new ArrayList<DayRemindInfo>();
        for (int i = 0; i < solarFestivalDates.length; i++) {
            // Dates are month * 100 + day, so 1001 splits into month 10 and day 1.
            if (solarFestivalDates[i] / 100 == month) {
                list.add(new DayRemindInfo(solarFestivalDates[i] % 100, solarFestivalNames[i]));
            }
        }
        return list;
    }

    /** Fixed festivals of the lunar month, with 除夕 on the last day of 腊月. */
    public ArrayList<DayRemindInfo> getLunarReminds(int lunarYear, int lunarMonth) {
        ArrayList<DayRemindInfo> list = new ArrayList<DayRemindInfo>();
        for (int i = 0; i < lunarFestivalDates.length; i++) {
            // lunarMonth is the month number without the leap flag; createMonthData skips this
            // method for leap months.
            if (lunarFestivalDates[i] / 100 == lunarMonth) {
                list.add(new DayRemindInfo(lunarFestivalDates[i] % 100, lunarFestivalNames[i]));
            }
        }
        if (lunarMonth == 12) {
            // 除夕 takes the length of the regular 腊月, 29 or 30, rather than a fixed day.
            list.add(new DayRemindInfo(LunarCalendar.getInstance().getLunarDaysInMonth(lunarYear, 12), "除夕"));
        }
        return list;
    }

    /**
     * One DayCell per day: lunar date and 干支, festivals, solar term, 三伏/数九 and holiday marks.
     */
    public static ArrayList createMonthData(CalendarDataManager calendar, int year, int month) {
        LunarCalendar lunarCalendar = LunarCalendar.getInstance();
        // The number of cells equals the solar month length, so the list index is day - 1.
        int dayMax = lunarCalendar.getDaysInMonth(year, month);
        ArrayList<DayRemindInfo> solarReminds = calendar.getSolarReminds(year, month);
        // SanFuCalendar is built only for months it marks as special; for other months every day
        // gets two empty period labels.
        SanFuCalendar sanFu = SanFuCalendar.isSpecialMonth(year, month) ? new SanFuCalendar(year, month) : null;
        // Term 2 * (month - 1) and the one after it fall in this month.
        int firstTerm = 2 * (month - 1);
        // Two solar terms fall in each solar month: for month 3, firstTerm is 4, so terms 4 and 5
        // (惊蛰 and 春分) are looked up.
        int firstTermDay = lunarCalendar.getSolarTermDay(year, firstTerm);
        int secondTermDay = lunarCalendar.getSolarTermDay(year, firstTerm + 1);

        JSONObject holidays = null;
        try {
            // If the stored holiday text fails to parse, holidays stays null and no day gets a
            // rest mark.
            holidays = new JSONObject(AppPrefs.getInstance(calendar.context).getHolidayDays());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1.
        cal.set(year, month - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday, so firstWeekday runs 0-6 with 0 = Sunday.
        int firstWeekday = cal.get(Calendar.DAY_OF_WEEK) - 1;

        ArrayList<DayCell> list = new ArrayList<DayCell>();
        for (int d = 1; d <= dayMax; d++) {
            DayCell cell = new DayCell();
            cell.year = year;
            cell.month = month;
            cell.day = d;
            // Weekday of day d counted from the 1st: with firstWeekday 3 and d = 5, (3 + 4) % 7 =
            // 0, a Sunday.
            cell.weekday = (firstWeekday + d - 1) % 7;

            long[] lunar = lunarCalendar.solarToLunar(year, month, d);
            cell.lunarYear = (int) lunar[0];
            cell.lunarMonth = (int) lunar[1];
            cell.lunarDay = (int) lunar[2];
            cell.ganzhiYear = (int) lunar[3];
            // The year's sexagenary index modulo 12 is its branch, which indexes the zodiac
            // animal.
            cell.zodiac = (int) lunar[3] % 12;
            cell.lunarMonthNumber = (int) lunar[4];
            cell.lunarDayNumber = (int) lunar[5];
            cell.leapMonth = lunar[6] == 1;

            // Names are gathered in order: solar festivals, lunar festivals, solar term, then the
            // 三伏/数九 day name; the first two become primaryText and secondaryText.
            ArrayList<String> names = new ArrayList<String>();
            for (DayRemindInfo info : solarReminds) {
                if (info.day == d) {
                    names.add(info.title);
                }
            }
            // A leap month repeats no festival of its month.
            if (!cell.leapMonth) {
                for (DayRemindInfo info : calendar.getLunarReminds(cell.lunarYear, cell.lunarMonth)) {
                    if (info.day == cell.lunarDay) {
                        names.add(info.title);
                    }
                }
            }
            String term = null;
            if (d == firstTermDay) {
                term = LunarCalendar.solarTermNames[firstTerm];
            } else if (d == secondTermDay) {
                term = LunarCalendar.solarTermNames[firstTerm + 1];
            }
            if (term != null) {
                names.add(term);
            }
            // periods[1] is treated as a day name and joins the names list; periods[0] is used
            // only as a fallback label.
            String[] periods = sanFu != null ? sanFu.getPeriodLabels(d) : new String[]{"", ""};
            if (periods[1].length() > 0) {
                names.add(periods[1]);
            }
            cell.primaryText = names.size() > 0 ? names.get(0) : null;
            cell.secondaryText = names.size() > 1 ? names.get(1) : null;

            // Label order: the first name unless it is only the 三伏/数九 day name, then periods[0],
            // then the lunar month name on its first day (a leap 四月 gives 闰四月), else the lunar day
            // name.
            if (names.size() > 0 && !names.get(0).equals(periods[1])) {
                cell.label = names.get(0);
            } else if (periods[0].length() > 0) {
                cell.label = periods[0];
            } else if (cell.lunarDay == 1) {
                cell.label = (cell.leapMonth ? "闰" : "") + LunarCalendar.lunarMonthNames[cell.lunarMonth - 1];
            } else {
                cell.label = LunarCalendar.lunarDayNames[cell.lunarDay - 1];
            }

            if (holidays != null) {
                // Holidays are keyed by year * 10000 + month * 100 + day as text; a missing key
                // gives optInt's 0, no mark.
                cell.restType = holidays.optInt(String.valueOf(year * 10000 + month * 100 + d));
            }
            list.add(cell);
        }
        return list;
    }

    /**
     * Lunar reminders (once, yearly, monthly, weekly) of a lunar month from startLunarDay on, with
     * day = lunar day - startLunarDay + 1. Days past the month's length fall on its last day.
     */
    public static ArrayList<CalendarEvent> getCycleEvents(CalendarDataManager calendar, int lunarYear, int lunarMonth, int startLunarDay) {
        ArrayList<CalendarEvent> list = new ArrayList<CalendarEvent>();
        RemindStore remindStore = RemindStore.getInstance(calendar.context);
        LunarCalendar lunarCalendar = LunarCalendar.getInstance();
        // Only the regular month's length is used, so leap-month lengths are not considered here.
        int dayMax = lunarCalendar.getLunarDaysInMonth(lunarYear, lunarMonth);

        // Three cursors read the same columns; only the one at index 1 gets the age or anniversary
        // suffix in the loop below.
        Cursor[] cursors = new Cursor[]{
                remindStore.queryLunarMonth(lunarYear, lunarMonth),
                remindStore.queryLunarCycle4Month(lunarYear, lunarMonth),
                remindStore.queryLunarCycle3Before(lunarYear, lunarMonth)};
        for (int i = 0; i < cursors.length; i++) {
            Cursor cur = cursors[i];
            // A null cursor is skipped without stopping the other queries.
            if (cur == null) {
                continue;
            }
            while (cur.moveToNext()) {
                // Days past the month's end are clamped: a reminder on 30 in a 29-day month shows
                // on 29.
                int date = Math.min(cur.getInt(cur.getColumnIndex("date")), dayMax);
                if (date < startLunarDay) {
                    continue;
                }
                CalendarEvent ev = calendar.new CalendarEvent();
                ev.noteId = cur.getInt(cur.getColumnIndex("noteid"));
                ev.title = cur.getString(cur.getColumnIndex("title"));
                ev.hour = cur.getInt(cur.getColumnIndex("hour"));
                ev.minute = cur.getInt(cur.getColumnIndex("minute"));
                // Day is relative to startLunarDay: with start 10 and date 12, day is 3.
                ev.day = date - startLunarDay + 1;
                if (i == 1) {
                    // Yearly: birthdays count years of age, anniversaries years since the start.
                    int rmdYear = cur.getInt(cur.getColumnIndex("year"));
                    int rmdType = cur.getInt(cur.getColumnIndex("type"));
                    if (rmdType == 1) {
                        // Age is the plain year difference, e.g. lunarYear 30 after rmdYear gives
                        // [30周岁].
                        ev.title = ev.title + (lunarYear == rmdYear ? "[出生日]" : "[" + (lunarYear - rmdYear) + "周岁]");
                    } else if (rmdType == 2) {
                        ev.title = ev.title + (lunarYear == rmdYear ? "[起始日]" : "[" + (lunarYear - rmdYear) + "周年]");
                    }
                }
                list.add(ev);
            }
            // Each cursor is closed once fully read.
            cur.close();
        }

        // Weekly: every day of this lunar month on the weekday of the start date, from that date on.
        Cursor cur = remindStore.queryLunarCycle2Before(lunarYear, lunarMonth);
        if (cur != null) {
            while (cur.moveToNext()) {
                // The weekly reminder's lunar start date is turned into a solar date to compare
                // weekdays.
                long[] start = lunarCalendar.lunarToSolar(cur.getInt(cur.getColumnIndex("year")),
                        cur.getInt(cur.getColumnIndex("month")), cur.getInt(cur.getColumnIndex("date")), false);
                Calendar startDate = Calendar.getInstance();
                // Start is set to midnight and the scanned date to one second past it, so a
                // scanned day equal to the start day is not before it.
                startDate.set((int) start[0], (int) start[1] - 1, (int) start[2], 0, 0, 0);
                long[] first = lunarCalendar.lunarToSolar(lunarYear, lunarMonth, startLunarDay, false);
                Calendar date = Calendar.getInstance();
                date.set((int) first[0], (int) first[1] - 1, (int) first[2], 0, 0, 1);
                // The solar date steps one day per lunar day, keeping the two in step across the
                // month.
                for (int lunarDay = startLunarDay; lunarDay <= dayMax; lunarDay++) {
                    // A day counts only on the start weekday and not before the start date.
                    if (date.get(Calendar.DAY_OF_WEEK) == startDate.get(Calendar.DAY_OF_WEEK) && !date.before(startDate)) {
                        CalendarEvent ev = calendar.new CalendarEvent();
                        ev.noteId = cur.getInt(cur.getColumnIndex("noteid"));
                        ev.title = cur.getString(cur.getColumnIndex("title"));
                        ev.hour = cur.getInt(cur.getColumnIndex("hour"));
                        ev.minute = cur.getInt(cur.getColumnIndex("minute"));
                        ev.day = lunarDay - startLunarDay + 1;
                        list.add(ev);
                    }
                    date.add(Calendar.DATE, 1);
                }
            }
            cur.close();
        }
        return list;
    }

    /** A reminder placed on a day of the month being built. */
    public class CalendarEvent {
        public int noteId;
        public String title;
        public int hour;
        public int minute;
        public int day;
    }

    /** A fixed festival: day of its month and name. */
    public static class DayRemindInfo {
        /**
         * Day within its own month, solar or lunar depending on which table it came from.
         */
        public int day;
        public String title;

        public DayRemindInfo(int day, String title) {
            this.day = day;
            this.title = title;
        }
    }

    /**
     * Receives a month's list of DayCell, as the raw ArrayList the callers cast.
     */
    public interface MonthDataCallback {
        void onMonthsLoaded(ArrayList months);
    }
}
