package app.calendar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Redraws the calendar list when a background task has changed its rows, and adds the row a
 * kMsgMonthLoad carries.
 */
public class UiHandler extends Handler {

    public final CalendarFragment calendar;

    public UiHandler(CalendarFragment calendar) {
        super(Looper.getMainLooper());
        this.calendar = calendar;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == CalendarFragment.kMsgMonthLoad) {
            CalendarFragment.getListItems(calendar).add(msg.obj);
        }
        CalendarFragment.getMonthAdapter(calendar).notifyDataSetChanged();
    }
}
