/*
 * Rebuilds the pending notice rows of one note. It deletes the note's rows, reads its date, time,
 * lunar flag, cycle and a JSON array of minute offsets from RemindStore, and works out the next
 * solar date on which the reminder falls. It then inserts one row per offset plus one row for the
 * event itself. The cycle picks yearly (4), weekly (2), monthly (3) or a one-off date, and a
 * nonzero lunar flag makes the stored date lunar, converted with LunarCalendar.
 */
package app.note.reminder;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Calendar;

import org.json.JSONArray;

import app.calendar.sanfu.LunarCalendar;
import app.notebook.db.NextNoticeDao;
import app.notebook.db.RemindStore;

public class ReminderScheduler implements Runnable {
    public final ReminderManager manager;
    public final long noteId;

    public ReminderScheduler(ReminderManager m, long id) {
        manager = m;
        noteId = id;
    }

    @Override
    public void run() {
        NextNoticeDao nextNoticeDao = NextNoticeDao.getInstance(ReminderManager.getContext(manager));
        // Deleting first means a note that no longer qualifies, through an early return or a past
        // one-off date, is left with no notice rows.
        nextNoticeDao.deleteNotice(noteId);
        String title = "";
        int type = 0;
        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int minute = 0;
        int lunar = 0;
        int cycle = 0;

        try {
            // If the cursor is null or empty, every field keeps its zero default and the date
            // check below returns.
            Cursor cursor = RemindStore.getInstance(ReminderManager.getContext(manager)).queryByNoteId(noteId);
            JSONArray notice = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    title = cursor.getString(cursor.getColumnIndex("title"));
                    type = cursor.getInt(cursor.getColumnIndex("type"));
                    year = cursor.getInt(cursor.getColumnIndex("year"));
                    month = cursor.getInt(cursor.getColumnIndex("month"));
                    day = cursor.getInt(cursor.getColumnIndex("date"));
                    hour = cursor.getInt(cursor.getColumnIndex("hour"));
                    minute = cursor.getInt(cursor.getColumnIndex("minute"));
                    lunar = cursor.getInt(cursor.getColumnIndex("lunar"));
                    cycle = cursor.getInt(cursor.getColumnIndex("cycle"));
                    String n = cursor.getString(cursor.getColumnIndex("notice"));
                    if (!TextUtils.isEmpty(n)) {
                        notice = new JSONArray(n);
                    }
                }
                cursor.close();
            }

            // 没有设置显示日期
            if (year == 0 && month == 0)
                return;
            // 没有设置提醒
            if (notice == null || notice.length() == 0)
                return;

            Calendar current = Calendar.getInstance();
            int currentYear = current.get(Calendar.YEAR);
            int currentMonth = current.get(Calendar.MONTH) + 1;
            int currentDay = current.get(Calendar.DATE);
            int currentDayWeek = current.get(Calendar.DAY_OF_WEEK);

            if (cycle == 4) {
                // 按年
                if (lunar == 0) {
                    // 阳历
                    if (year <= currentYear) {
                        if (month < currentMonth || (month == currentMonth && day < currentDay)) {
                            year = currentYear + 1;
                        }
                        else {
                            year = currentYear;
                        }
                        int days = LunarCalendar.getInstance().getDaysInMonth(year, month);
                        // The day is capped at getDaysInMonth(year, month), so a day past the end of
                        // that month falls on its last day.
                        day = day > days ? days : day;
                    }
                }
                else {
                    // Today's lunar date; l[6] equal to 1 sets clunar, which takes part in the
                    // leap-month choice below.
                    long[] l = LunarCalendar.getInstance().solarToLunar(currentYear, currentMonth, currentDay);
                    int cy = (int) l[0];
                    int cm = (int) l[1];
                    int cd = (int) l[2];
                    boolean clunar = l[6] == 1;
                    if (year > cy) {
                        l = LunarCalendar.getInstance().lunarToSolar(year, month, day, false);
                        year = (int) l[0];
                        month = (int) l[1];
                        day = (int) l[2];
                    }
                    else {
                        // 检查下一年的农历
                        boolean useLeapMonth = false;
                        // An earlier month than the current lunar month moves to next lunar year.
                        // The same month with an earlier day also moves, unless clunar is false
                        // and this year's leap month equals that month; then this year's leap
                        // month is used. Otherwise the date stays in this year.
                        if (month < cm) {
                            cy++;
                        }
                        else if (month == cm && day < cd) {
                            if ((clunar || LunarCalendar.getInstance().getLeapMonth(cy) != month)) {
                                cy++;
                            }
                            else {
                                useLeapMonth = true;
                            }
                        }
                        int mdays;
                        if (!useLeapMonth) {
                            mdays = LunarCalendar.getInstance().getLunarDaysInMonth(cy, month);
                        }
                        else {
                            mdays = LunarCalendar.getInstance().getLeapMonthDays(cy);
                        }
                        // Caps the day at the chosen month's length, so day 30 in a 29-day month
                        // becomes 29, before converting back to a solar date.
                        int d = day > mdays ? mdays : day;
                        l = LunarCalendar.getInstance().lunarToSolar(cy, month, d, useLeapMonth);
                        year = (int) l[0];
                        month = (int) l[1];
                        day = (int) l[2];
                    }
                }
            }
            else if (cycle == 2) {
                // 按周
                int dw = currentDayWeek;
                if (lunar != 0) {
                    long[] l = LunarCalendar.getInstance().lunarToSolar(year, month, day, false);
                    year = (int) l[0];
                    month = (int) l[1];
                    day = (int) l[2];
                }
                // Dates are packed as year*10000 + month*100 + day, so 2024-03-05 becomes 20240305
                // and integer comparison follows calendar order. A start date of today or later is
                // kept.
                if (year * 10000 + month * 100 + day < currentYear * 10000 + currentMonth * 100 + currentDay) {
                    // The start date is set on current only to read its weekday; current is then
                    // replaced by a fresh instance for now.
                    current.set(year, month - 1, day);
                    dw = current.get(Calendar.DAY_OF_WEEK);
                    current = Calendar.getInstance();
                    int v;
                    // v is the number of days ahead to the next matching weekday, 0 to 6: today
                    // Friday (6) and target Monday (2) give 2 + (7 - 6) = 3.
                    if (currentDayWeek <= dw)
                        v = dw - currentDayWeek;
                    else
                        v = dw + (7 - currentDayWeek);
                    current.add(Calendar.DAY_OF_MONTH, v);
                    year = current.get(Calendar.YEAR);
                    month = current.get(Calendar.MONTH) + 1;
                    day = current.get(Calendar.DATE);
                }
            }
            else if (cycle == 3) {
                // 按月
                if (lunar == 0) {
                    // 阳历
                    if (year > currentYear || (year == currentYear && month > currentMonth)) {

                    }
                    else {
                        if (day < currentDay) {
                            currentMonth++;
                            if (currentMonth > 12) {
                                currentMonth = 1;
                                currentYear++;
                            }
                        }
                        year = currentYear;
                        month = currentMonth;
                        int mdays = LunarCalendar.getInstance().getDaysInMonth(year, month);
                        day = (day > mdays) ? mdays : day;
                    }
                }
                else {
                    // 农历
                    long[] l = LunarCalendar.getInstance().solarToLunar(currentYear, currentMonth, currentDay);
                    int cy = (int) l[0];
                    int cm = (int) l[1];
                    int cd = (int) l[2];
                    boolean clunar = l[6] == 1;
                    if (year > cy || (year == cy && month > cm)) {
                        l = LunarCalendar.getInstance().lunarToSolar(year, month, day, false);
                        year = (int) l[0];
                        month = (int) l[1];
                        day = (int) l[2];
                    }
                    else {
                        boolean useLeapMonth = false;
                        // A day earlier than today's lunar day moves to the next lunar month,
                        // wrapping 12 to 1 of the next year. The exception is when clunar is false
                        // and this year's leap month equals the current month; then the leap month
                        // is used.
                        if (day < cd) {
                            if (clunar || LunarCalendar.getInstance().getLeapMonth(cy) != cm) {
                                cm++;
                                if (cm > 12) {
                                    cy++;
                                    cm = 1;
                                }
                            }
                            else {
                                useLeapMonth = true;
                            }
                        }
                        int mdays;
                        if (!useLeapMonth) {
                            mdays = LunarCalendar.getInstance().getLunarDaysInMonth(cy, cm);
                        }
                        else {
                            mdays = LunarCalendar.getInstance().getLeapMonthDays(cy);
                        }
                        int d = day > mdays ? mdays : day;
                        l = LunarCalendar.getInstance().lunarToSolar(cy, cm, d, useLeapMonth);
                        year = (int) l[0];
                        month = (int) l[1];
                        day = (int) l[2];
                    }
                }
            }
            else {
                // 依据日期
                if (lunar != 0) {
                    long[] l = LunarCalendar.getInstance().lunarToSolar(year, month, day, false);
                    year = (int) l[0];
                    month = (int) l[1];
                    day = (int) l[2];
                }
                // 日期已过则不再提醒
                if (year * 10000 + month * 100 + day < currentYear * 10000 + currentMonth * 100 + currentDay) {
                    // Zeroing the date makes the insert step skip this note.
                    year = 0;
                    month = 0;
                    day = 0;
                }
            }
            // Each offset row stores the event time moved back by that many minutes and is passed
            // 0 as its last argument. One more row, with offset 0 and last argument 1, holds the
            // event time; event 2024-03-01 09:00 with offset 600 gives 20240229 at 23:00.
            if (year != 0 && month != 0 && day != 0) {
                int count = notice.length();
                for (int i = 0; i < count; i++) {
                    int offset = notice.getInt(i);
                    // current is reset to the event time on each pass, so offsets do not add up
                    // across iterations.
                    current.set(year, month - 1, day, hour, minute);
                    current.add(Calendar.MINUTE, -offset);
                    int y = current.get(Calendar.YEAR);
                    int mm = current.get(Calendar.MONTH) + 1;
                    int d = current.get(Calendar.DATE);
                    int h = current.get(Calendar.HOUR_OF_DAY);
                    int m = current.get(Calendar.MINUTE);
                    nextNoticeDao.insertNotice(noteId, title, type, y * 10000 + mm * 100 + d, h, m, cycle, offset, 0);
                }
                nextNoticeDao.insertNotice(noteId, title, type, year * 10000 + month * 100 + day, hour, minute, cycle, 0, 1);
            }
        } catch (Exception ex) {
            // An exception from JSON parsing or from reading an offset ends the run, and the
            // deletion at the start is not undone.
            ex.printStackTrace();
        }
    }
}
