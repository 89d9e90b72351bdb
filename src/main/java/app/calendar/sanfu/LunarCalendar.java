package app.calendar.sanfu;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.SolarUtil;

/*
 * 农历（阴历）换算：公历与农历互转（含闰月）、农历月大小与闰月、二十四节气日期、干支与生肖，以及名称表。
 * The astronomy comes from the cn.6tail:lunar library; the app uses it for the years 1901-2099.
 */
public class LunarCalendar {

    /** Lunar month names, indexed by month - 1 (正月 … 冬月, 腊月). */
    public static final String[] lunarMonthNames = new String[]{"正月", "二月", "三月", "四月",
            "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};

    /** Lunar day names, indexed by day - 1 (初一 … 三十). */
    public static final String[] lunarDayNames = new String[]{"初一", "初二", "初三", "初四",
            "初五", "初六", "初七", "初八", "初九", "初十", "十一", "十二", "十三", "十四", "十五",
            "十六", "十七", "十八", "十九", "二十", "廿一", "廿二", "廿三", "廿四", "廿五", "廿六",
            "廿七", "廿八", "廿九", "三十"};

    /** Weekday names, indexed by Calendar.DAY_OF_WEEK - 1 (0 = 周日). */
    public static final String[] weekdayNames = new String[]{"周日", "周一", "周二", "周三",
            "周四", "周五", "周六"};

    /** Names of the 24 solar terms, indexed like getSolarTermDay: 0 = 小寒 … 23 = 冬至. */
    public static final String[] solarTermNames = new String[]{"小寒", "大寒", "立春", "雨水",
            "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋",
            "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};

    private static final String[] GAN = new String[]{"甲", "乙", "丙", "丁", "戊", "己", "庚",
            "辛", "壬", "癸"};
    private static final String[] ZHI = new String[]{"子", "丑", "寅", "卯", "辰", "巳", "午",
            "未", "申", "酉", "戌", "亥"};
    private static final String[] ZODIAC = new String[]{"鼠", "牛", "虎", "兔", "龙", "蛇", "马",
            "羊", "猴", "鸡", "狗", "猪"};

    /** The library keeps an unsynchronized year cache, so every call into it holds this lock. */
    private static final Object LOCK = new Object();

    private static final LunarCalendar instance = new LunarCalendar();

    public static LunarCalendar getInstance() {
        return instance;
    }

    /**
     * Solar to lunar. Month is 1-based. Returns [0] lunar year, [1] lunar month 1-12, [2] lunar
     * day 1-30, [3] year 干支 index (changes at 春节), [4] month 干支 index (changes at each 节),
     * [5] day 干支 index, [6] 1 when the month is a leap month, else 0. 干支 indexes run 0-59
     * with 0 = 甲子, so index % 10 is the stem (0 = 甲) and index % 12 the branch (0 = 子).
     * A day past the end of the month is taken as its last day.
     */
    public long[] solarToLunar(int year, int month, int day) {
        synchronized (LOCK) {
            int d = clamp(day, 1, SolarUtil.getDaysOfMonth(year, month));
            Lunar lunar = Solar.fromYmd(year, month, d).getLunar();
            long[] info = new long[7];
            info[0] = lunar.getYear();
            info[1] = Math.abs(lunar.getMonth());
            info[2] = lunar.getDay();
            info[3] = ganZhiIndex(lunar.getYearGanIndex(), lunar.getYearZhiIndex());
            info[4] = ganZhiIndex(lunar.getMonthGanIndex(), lunar.getMonthZhiIndex());
            info[5] = ganZhiIndex(lunar.getDayGanIndex(), lunar.getDayZhiIndex());
            info[6] = lunar.getMonth() < 0 ? 1 : 0;
            return info;
        }
    }

    /**
     * Lunar to solar. Returns [0] year, [1] month 1-12, [2] day. {@code leap} selects the leap
     * copy of the month, and is ignored when the year has no such leap month. A day past the
     * end of the month (e.g. 三十 in a 29-day month) is taken as its last day.
     */
    public long[] lunarToSolar(int lunarYear, int lunarMonth, int lunarDay, boolean leap) {
        synchronized (LOCK) {
            Solar solar = toSolar(lunarYear, lunarMonth, lunarDay, leap);
            return new long[]{solar.getYear(), solar.getMonth(), solar.getDay()};
        }
    }

    /**
     * Whole days from the first lunar date to the second; negative when the second is earlier.
     */
    public long getDaysUntil(int fromYear, int fromMonth, int fromDay, boolean fromLeap,
                             int toYear, int toMonth, int toDay, boolean toLeap) {
        synchronized (LOCK) {
            Solar from = toSolar(fromYear, fromMonth, fromDay, fromLeap);
            Solar to = toSolar(toYear, toMonth, toDay, toLeap);
            return to.subtract(from);
        }
    }

    /** Length of a solar month (month 1-12). */
    public int getDaysInMonth(int year, int month) {
        return SolarUtil.getDaysOfMonth(year, month);
    }

    /** Length (29 or 30) of the regular, non-leap lunar month. */
    public int getLunarDaysInMonth(int lunarYear, int lunarMonth) {
        synchronized (LOCK) {
            return LunarMonth.fromYm(lunarYear, clamp(lunarMonth, 1, 12)).getDayCount();
        }
    }

    /** The leap month (1-12) of the lunar year, or 0 when it has none. */
    public int getLeapMonth(int lunarYear) {
        synchronized (LOCK) {
            return LunarYear.fromYear(lunarYear).getLeapMonth();
        }
    }

    /** Days (29 or 30) in the leap month of the lunar year, or 0 when it has none. */
    public int getLeapMonthDays(int lunarYear) {
        synchronized (LOCK) {
            int leapMonth = LunarYear.fromYear(lunarYear).getLeapMonth();
            return leapMonth == 0 ? 0 : LunarMonth.fromYm(lunarYear, -leapMonth).getDayCount();
        }
    }

    /**
     * Day of month of the n-th solar term of the solar year, n from 0 = 小寒 (January) to
     * 23 = 冬至 (December); 11 = 夏至, 14 = 立秋. Term n falls in month n / 2 + 1.
     */
    public int getSolarTermDay(int year, int n) {
        synchronized (LOCK) {
            // The library's list starts with 大雪 and 冬至 of the previous year, then 小寒.
            double julianDay = LunarYear.fromYear(year).getJieQiJulianDays().get(n + 2);
            return Solar.fromJulianDay(julianDay).getDay();
        }
    }

    /** 干支 name of a sexagenary index, 0 = 甲子 … 59 = 癸亥 (taken modulo 60). */
    public String getGanZhi(int index) {
        int i = mod(index, 60);
        return GAN[i % 10] + ZHI[i % 12];
    }

    /** Zodiac animal of a branch index (0 = 鼠); a sexagenary index works too (taken modulo 12). */
    public String getZodiac(int index) {
        return ZODIAC[mod(index, 12)];
    }

    /** Sexagenary index 0-59 of a stem (0-9) and branch (0-11) of equal parity. */
    private static int ganZhiIndex(int gan, int zhi) {
        return mod(6 * gan - 5 * zhi, 60);
    }

    /** Non-negative remainder. */
    private static int mod(int value, int n) {
        int r = value % n;
        return r < 0 ? r + n : r;
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /** Caller holds LOCK. */
    private static Solar toSolar(int lunarYear, int lunarMonth, int lunarDay, boolean leap) {
        int month = clamp(lunarMonth, 1, 12);
        if (leap && LunarYear.fromYear(lunarYear).getLeapMonth() == month) {
            month = -month;
        }
        int day = clamp(lunarDay, 1, LunarMonth.fromYm(lunarYear, month).getDayCount());
        return Lunar.fromYmd(lunarYear, month, day).getSolar();
    }
}
