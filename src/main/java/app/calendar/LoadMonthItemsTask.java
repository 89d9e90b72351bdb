/*
 * Builds the upcoming fixed-remind row off the main thread. It scans three solar months and three
 * lunar months, starting from the fragment's stored today. Each remind not yet past becomes a
 * DayInfo holding its days remaining and its date text. The combined list is sorted nearest first
 * and wrapped in a type 3 ScheduleItem. That item goes to the fragment's uiHandler as
 * kMsgMonthLoad, so the list itself only changes on the main thread.
 */
package app.calendar;

import app.calendar.sanfu.LunarCalendar;

import java.util.ArrayList;
import java.util.Collections;

public class LoadMonthItemsTask implements Runnable {

    public final CalendarFragment calendar;

    public LoadMonthItemsTask(CalendarFragment calendar) {
        this.calendar = calendar;
    }

    @Override
    public void run() {
        // Template:
        // 1. 查找当前月份起3个月份的日期信息
        // 2. 查找农历当前月份起3个月份的日期信息
        // 3. 合并结果并排序

        ArrayList<DayInfo> dayItems = new ArrayList<DayInfo>();

        // 公历
        {
            // 访问当前月份起3个月的信息
            int nextYear = CalendarFragment.getCurrentYear(this.calendar);
            // Starts one below the current month so the pre-increment gives the current month
            // first. With month 11 the loop scans 11, 12, then 1 of the next year.
            int nextMonth = CalendarFragment.getCurrentMonth(this.calendar) - 1;
            for (int i = 0; i < 3; ++i) {
                ++nextMonth;
                if (nextMonth > 12) {
                    nextYear += 1;
                    nextMonth = 1;
                }
                // Days are always counted from today, whichever month is being scanned.
                CalendarFragment.addMonthRemindsFor(
                    this.calendar,
                    CalendarFragment.getCurrentYear(this.calendar),
                    CalendarFragment.getCurrentMonth(this.calendar),
                    CalendarFragment.getCurrentDay(this.calendar),
                    nextYear,
                    nextMonth,
                    dayItems
                );
            }
        }

        // 阴历
        {
            long[] cl = LunarCalendar.getInstance().solarToLunar(
                CalendarFragment.getCurrentYear(this.calendar),
                CalendarFragment.getCurrentMonth(this.calendar),
                CalendarFragment.getCurrentDay(this.calendar)
            );
            // Elements 0 to 2 are taken as the lunar year, month and day. Element 6 equal to 1
            // becomes the flag passed on as slunar.
            int lyear = (int) cl[0];
            int lmonth = (int) cl[1];
            int lday = (int) cl[2];
            boolean lunar = cl[6] == 1;
            int nlyear = lyear;
            int nlmonth = lmonth - 1;
            for (int i = 0; i < 3; ++i) {
                ++nlmonth;
                if (nlmonth > 12) {
                    ++nlyear;
                    nlmonth = 1;
                }

                CalendarFragment.addLunarRemindsFor(
                    this.calendar,
                    lyear,
                    lmonth,
                    lday,
                    lunar,
                    nlyear,
                    nlmonth,
                    dayItems
                );
            }
        }

        // 排序并刷新
        Collections.sort(dayItems, CalendarFragment.getRemindComparator(this.calendar));

        ScheduleItem remindItem = new ScheduleItem();
        remindItem.type = 3;
        remindItem.data = dayItems;

        // 状态同步: the row is added on the main thread, where the list is read.
        CalendarFragment.getUiHandler(this.calendar).obtainMessage(CalendarFragment.kMsgMonthLoad, remindItem).sendToTarget();
    }

}
