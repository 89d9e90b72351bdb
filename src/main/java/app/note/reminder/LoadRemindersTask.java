/*
 * Gathers the ids of notes with upcoming solar-date reminders, upcoming lunar-date reminders and
 * cyclic reminders for the current date. It then hands each id to
 * ReminderManager.scheduleReminder, which queues a ReminderScheduler on the shared executor. The
 * three queries run in turn on one RemindStore, and each cursor is drained and closed before the
 * next one opens.
 */
package app.note.reminder;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.calendar.sanfu.LunarCalendar;
import app.notebook.db.RemindStore;

public class LoadRemindersTask implements Runnable {
    public final ReminderManager manager;
    public LoadRemindersTask(ReminderManager m) {
        manager = m;
    }

    @Override
    public void run() {
        // 在后台加载需要提醒的笔记
        Calendar current = Calendar.getInstance();
        int currentYear = current.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to give 1 to 12, the form the queries
        // take.
        int currentMonth = current.get(Calendar.MONTH) + 1;
        int currentDay = current.get(Calendar.DATE);

        RemindStore remindStore = RemindStore.getInstance(ReminderManager.getContext(manager));
        List<Long> list = new ArrayList<>();
        // 阳历
        Cursor cursor = remindStore.queryUpcomingSolarNoteIds(currentYear, currentMonth, currentDay);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long noteid = cursor.getLong(cursor.getColumnIndex("noteid"));
                    list.add(noteid);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }
        // 农历
        long[] l = LunarCalendar.getInstance().solarToLunar(currentYear, currentMonth, currentDay);
        cursor = remindStore.queryUpcomingLunarNoteIds((int)l[0], (int)l[1], (int)l[2]);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long noteid = cursor.getLong(cursor.getColumnIndex("noteid"));
                    list.add(noteid);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }
        // 周期循环提醒
        cursor = remindStore.queryCycleRemindNoteIds();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long noteid = cursor.getLong(cursor.getColumnIndex("noteid"));
                    list.add(noteid);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }
        // Scheduling waits until every cursor is closed, and an id returned by more than one query
        // is scheduled once per occurrence.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            long noteId = list.get(i);
            manager.scheduleReminder(noteId);
        }
    }
}
