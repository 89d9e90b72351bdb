/*
 * Handler bound to the main looper that keeps the calendar data manager; its handleMessage only
 * calls the base Handler.
 */
package app.calendar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class CalendarHandler extends Handler {
    public final CalendarDataManager calendar;

    public CalendarHandler(CalendarDataManager calendars) {
        super(Looper.getMainLooper());
        this.calendar = calendars;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
