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
        if (msg.what == CalendarFragment.kMsgMonthLoad && msg.obj != null) {
            CalendarFragment.getListItems(calendar).add(msg.obj);
        }
        if (msg.what == CalendarFragment.kMsgMonthLoad || msg.what == CalendarFragment.kMsgRemindUpdate) {
            if (CalendarFragment.getMonthAdapter(calendar) != null) {
                CalendarFragment.getMonthAdapter(calendar).notifyDataSetChanged();
            }
        }
    }
}
