package app.calendar;

import java.util.ArrayList;

/**
 * One day of a month page. month is 1-based and weekday 0-based (0 = Sunday). leapMonth is set
 * when the lunar month is a leap month (the day detail draws 闰 for it); restType is the holiday
 * mark from AppPrefs.getHolidayDays: 1 day off, 2 make-up working day, 0 none.
 */
public class DayCell {
    public int year;
    public int month;
    public int day;
    public int weekday;

    public int lunarYear;
    public int lunarMonth;
    public int lunarDay;
    public boolean leapMonth;

    /** Sexagenary indexes (0 = 甲子) of the year, month and day; zodiac is the year's branch. */
    public int ganzhiYear;
    public int zodiac;
    public int lunarMonthNumber;
    public int lunarDayNumber;

    /** Text under the day number: festival, solar term, 三伏/数九 start, or the lunar day. */
    public String label;
    /** First and second name of the day detail (festivals, solar term, 三伏/数九 day). */
    public String primaryText;
    public String secondaryText;

    public int restType;

    /** The day's reminders, filled by MonthDataBuilder. */
    public ArrayList<CycleItem> events;
}
