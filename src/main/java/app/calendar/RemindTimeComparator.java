/*
 * Orders DayInfo objects by their day field, nearest first. Equal days compare as 0, so
 * Collections.sort keeps their order. Anything that is not a DayInfo prints a stack trace and
 * compares as equal.
 */
package app.calendar;

import java.util.Comparator;

public class RemindTimeComparator implements Comparator {

    public final CalendarFragment calendar;

    public RemindTimeComparator(CalendarFragment calendar) {
        this.calendar = calendar;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        try {
            DayInfo item1 = (DayInfo) obj1;
            DayInfo item2 = (DayInfo) obj2;
            if (item1.day > item2.day) {
                return 1;
            } else if (item1.day < item2.day) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

}
