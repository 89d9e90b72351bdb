/*
 * Works out, for one year and month, which days fall in the three summer fu periods or the nine
 * winter nine-day periods, and builds display labels for a day. The constructor does all the date
 * arithmetic once, chosen by month. July and August get a first-fu Calendar, and August also gets
 * a last-fu Calendar. December to March get a start Date, and other months keep the defaults.
 * getPeriodLabels then compares a day of that same month against the stored dates, so an instance
 * only serves the month it was built with.
 */
package app.calendar.sanfu;

import java.util.Calendar;
import java.util.Date;

/*
 * 三伏、数九日期标注
 */
public class SanFuCalendar {

    /**
     * Indexed by the number of completed nine-day blocks, 0 to 8.
     */
    public String[] nineNames = new String[]{"一九", "二九", "三九", "四九", "五九",
            "六九", "七九", "八九", "九九"};

    /**
     * Index 0 is empty so dayNumbers[n] reads as n; callers pass a zero-based count plus one, at
     * most 20.
     */
    public String[] dayNumbers = new String[]{"", "1", "2", "3", "4", "5", "6",
            "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
            "19", "20",};

    public int year = 0;
    /**
     * One-based month, as the comparisons with 7, 8 and 12 and the month - 1 passed to Date show.
     */
    public int month = 0;
    public LunarCalendar lunarCalendar;
    /**
     * These three keep the moment of construction unless the matching month branch below
     * overwrites them; only the day of month of the two Calendars is read later.
     */
    public Calendar firstSanFuDate = Calendar.getInstance();
    public Calendar lastSanFuDate = Calendar.getInstance();
    public Date sanJiuStartDate = new Date();

    public SanFuCalendar(int year, int month) {
        this.year = year;
        this.month = month;
        lunarCalendar = new LunarCalendar();

        if (this.month == 7 || this.month == 8) {
            int firstFuDate = lunarCalendar.getSolarTermDay(year, 11);

            // The offset is the sixth element of solarToLunar's result modulo 10, a position 0 to
            // 9 in a ten-day cycle; adding (6 - offset) mod 10 moves the date to position 6, e.g.
            // offset 8 adds 8 for 28 days in all, offset 3 gives 23.
            int offset = (int) lunarCalendar.solarToLunar(year, 6, firstFuDate)[5] % 10;
            int firstFuOffset = 20;
            if (offset <= 6) {
                firstFuOffset += 6 - offset;
            } else {
                firstFuOffset += 6 - offset + 10;
            }
            firstSanFuDate = Calendar.getInstance();
            // Calendar months are zero-based, so 5 is the sixth month; hour and minute are zeroed
            // while seconds and milliseconds keep the current values.
            firstSanFuDate.set(year, 5, firstFuDate, 0, 0);
            firstSanFuDate.add(Calendar.DATE, firstFuOffset);


            if (this.month == 8) {
                // Same stepping as above without the 20-day base, from solar term 14 in the eighth
                // month (7 for Calendar), giving 0 to 9 days.
                int lastFuDate = lunarCalendar.getSolarTermDay(year, 14);

                offset = (int) lunarCalendar.solarToLunar(year, 8, lastFuDate)[5] % 10;
                int lastFuOffset;
                if (offset <= 6) {
                    lastFuOffset = 6 - offset;
                } else {
                    lastFuOffset = 6 - offset + 10;
                }
                lastSanFuDate = Calendar.getInstance();
                lastSanFuDate.set(year, 7, lastFuDate, 0, 0);
                lastSanFuDate.add(Calendar.DATE, lastFuOffset);
            }
        } else if (this.month == 12 || this.month == 1 || this.month == 2 || this.month == 3) {
            // Term 23 of the current year for December, else of the previous year, since a period
            // starting in December runs into the next year's first three months.
            int startDate = lunarCalendar.getSolarTermDay(this.month == 12 ? year : year - 1, 23);

            // The deprecated Date constructor takes years since 1900 and a zero-based month, so 11
            // is December.
            sanJiuStartDate = new Date(this.month == 12 ? year - 1900 : year - 1900 - 1, 11, startDate);
        }
    }

    /**
     * True for exactly the months the constructor computes dates for.
     */
    public static boolean isSpecialMonth(int year, int month) {
        if (month == 12 || month == 1 || month == 2 || month == 3
                || month == 7 || month == 8) {
            return true;
        }
        return false;
    }

    /**
     * Returns two strings: [0] holds a period name only on a period's first day, [1] names the
     * period and the day within it; both stay empty outside any period.
     */
    public String[] getPeriodLabels(int day) {
        String[] labels = new String[]{"", ""};
        if (this.month == 7) {
            if (day >= firstSanFuDate.get(Calendar.DAY_OF_MONTH)) {
                // Only the day of month of the first-fu date is used, so this branch takes that
                // date to be in July.
                int diff = day - firstSanFuDate.get(Calendar.DAY_OF_MONTH);
                int sanfu = diff / 10;
                if (sanfu == 0) {
                    int ti = diff % 10;
                    if (ti == 0) {
                        labels[0] = "初伏";
                        labels[1] = "初伏第" + dayNumbers[ti + 1] + "天";
                    } else {
                        labels[0] = "";
                        labels[1] = "初伏第" + dayNumbers[ti + 1] + "天";
                    }
                } else {
                    int ti = diff % 10;
                    if (sanfu == 1 && ti == 0) {
                        labels[0] = "中伏";
                        // diff - 10 + 1 is the day within the second period; e.g. first fu on day
                        // 15 and day 27 give diff 12, so "中伏第3天".
                        labels[1] = "中伏第" + dayNumbers[diff - 10 + 1] + "天";
                    } else {
                        labels[0] = "";
                        labels[1] = "中伏第" + dayNumbers[diff - 10 + 1] + "天";
                    }
                }
            }
        } else if (this.month == 8) {
            if (day < lastSanFuDate.get(Calendar.DAY_OF_MONTH)) {
                // Adds 31, the length of July, to count on from the first-fu date across the month
                // boundary; e.g. first fu on July 15 and August 3 give diff 19, ti 9, so "中伏第10天".
                int diff = day + 31 - firstSanFuDate.get(Calendar.DAY_OF_MONTH);
                int ti = diff - 10;
                if (ti == 0) {
                    labels[0] = "中伏";
                } else {
                    labels[0] = "";
                }
                labels[1] = "中伏第" + dayNumbers[ti + 1] + "天";
            } else if (day < (lastSanFuDate.get(Calendar.DAY_OF_MONTH) + 10)) {
                if (day == lastSanFuDate.get(Calendar.DAY_OF_MONTH)) {
                    labels[0] = "末伏";
                    labels[1] = "末伏第" + dayNumbers[day - lastSanFuDate.get(Calendar.DAY_OF_MONTH) + 1] + "天";
                } else {
                    labels[0] = "";
                    labels[1] = "末伏第" + dayNumbers[day - lastSanFuDate.get(Calendar.DAY_OF_MONTH) + 1] + "天";
                }
            }
        } else if (this.month == 12 || this.month == 1 || this.month == 2 || this.month == 3) {
            Date date = new Date(this.year - 1900, this.month - 1, day);
            // Whole days since the start date, found by dividing milliseconds; 81 days make nine
            // blocks of nine.
            long diff = date.getTime() - sanJiuStartDate.getTime();
            long oneDay = 24 * 60 * 60 * 1000;
            int delta = (int) (diff / oneDay);
            if (delta >= 0 && delta < 81) {
                // E.g. delta 20 gives nine 2 and ti 2, so "三九第3天".
                int nine = delta / 9;
                int ti = delta % 9;
                if (ti == 0) {
                    labels[0] = nineNames[nine];
                }
                labels[1] = nineNames[nine] + "第" + dayNumbers[ti + 1] + "天";
            }
        }
        return labels;
    }
}
