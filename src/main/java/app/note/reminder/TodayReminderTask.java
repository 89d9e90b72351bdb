/*
 * Packs today's date as year*10000 + month*100 + day and asks NextNoticeDao for the notice rows
 * that query returns for it. It then queues a ReminderScheduler for each note id, which rebuilds
 * that note's rows.
 */
package app.note.reminder;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.notebook.db.NextNoticeDao;

public class TodayReminderTask implements Runnable {
    public final ReminderManager manager;

    public TodayReminderTask(ReminderManager m) {
        manager = m;
    }

    @Override
    public void run() {
        Calendar current = Calendar.getInstance();

        int value = current.get(Calendar.YEAR) * 10000 +
                (current.get(Calendar.MONTH) + 1) * 100 +
                current.get(Calendar.DATE);
        // Ids are gathered first, so the cursor is closed before any task is queued; duplicate ids
        // are queued once each.
        List<Long> list = new ArrayList<>();
        Cursor cursor = NextNoticeDao.getInstance(ReminderManager.getContext(manager)).queryDueRulerNotices(value);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long noteId = cursor.getLong(cursor.getColumnIndex("noteid"));
                    list.add(noteId);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            long noteId = list.get(i);
            manager.scheduleReminder(noteId);
        }
    }
}
