package testsupport;

import java.lang.reflect.Field;

import androidx.core.content.FileProvider;

import org.greenrobot.eventbus.EventBus;

import app.calendar.CalendarDataManager;
import app.core.AppPrefs;
import app.core.RecordSaver;
import app.notebook.db.NextNoticeDao;
import app.notebook.db.NoteStore;
import app.notebook.db.RemindStore;
import app.note.reminder.ReminderManager;

/** Each Robolectric test gets a new application: drop the app's singletons bound to the last one. */
public final class Singletons {
    public static void reset() {
        NoteStore.s_instance = null;
        NoteStore.s_database = null;
        RemindStore.s_instance = null;
        NextNoticeDao.instance = null;
        ReminderManager.instance = null;
        CalendarDataManager.instance = null;
        // A new pool: work an earlier test left running is not waited for by this one.
        Tasks.install();
        try {
            for (Class<?> c : new Class<?>[]{AppPrefs.class, RecordSaver.class}) {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
            // FileProvider keeps the folders of the first application it served.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            // A new bus: fragments of earlier tests' hosts stay registered on the old one.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
