/*
 * Keeps one process-wide instance that holds a Context. It offers three entry points, each of
 * which wraps its work in a Runnable, hands it to TaskExecutor's executor and returns at once.
 */
package app.note.reminder;

import android.content.Context;

import app.core.TaskExecutor;

public class ReminderManager {
    public static ReminderManager instance;

    public Context context;

    public ReminderManager(Context c) {
        context = c;
    }

    public static Context getContext(ReminderManager inst) {
        return inst.context;
    }

    /**
     * The Context from the first call is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static ReminderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderManager(context);
        }
        return instance;
    }

    public void scheduleAll() {
        TaskExecutor.getInstance().executor.execute(new LoadRemindersTask(this));
    }

    public void scheduleToday() {
        TaskExecutor.getInstance().executor.execute(new TodayReminderTask(this));
    }

    public void scheduleReminder(long noteId) {
        TaskExecutor.getInstance().executor.execute(new ReminderScheduler(this, noteId));
    }
}
