/*
 * Orders CalendarDataManager.CalendarEvent objects by reminder time, earlier hour first, then
 * earlier minute within the same hour.
 */
package app.calendar;

import java.util.Comparator;

/***
 * 按提醒时间（时、分）比较事件
 */
public class EventComparator implements Comparator {
    public final CalendarDataManager calendar;
    public EventComparator(CalendarDataManager calendars) {
        this.calendar = calendars;
    }
    /**
     * Example: 9:30 against 9:05 has equal hours and 30 > 5, so the result is 1 and 9:05 sorts
     * first. A failed cast is caught and printed, and the result stays 0.
     */
    public int compare(Object o1, Object o2) {
        int result = 0;
        try {
            CalendarDataManager.CalendarEvent ev1 = (CalendarDataManager.CalendarEvent)o1;
            CalendarDataManager.CalendarEvent ev2 = (CalendarDataManager.CalendarEvent)o2;
            if (ev1.hour > ev2.hour) {
                result = 1;
            } else if (ev1.hour == ev2.hour && (ev1.minute > ev2.minute)) {
                result = 1;
            } else if (ev1.hour == ev2.hour && ev1.minute == ev2.minute) {
                result = 0;
            } else {
                result = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
