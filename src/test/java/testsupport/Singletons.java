package testsupport;

import java.lang.reflect.Field;

import app.core.AppPrefs;
import app.notebook.db.NextNoticeDao;
import app.notebook.db.NoteStore;
import app.notebook.db.RemindStore;

/** Each Robolectric test gets a new application: drop the app's singletons bound to the last one. */
public final class Singletons {
    public static void reset() {
        NoteStore.s_instance = null;
        NoteStore.s_database = null;
        RemindStore.s_instance = null;
        NextNoticeDao.instance = null;
        try {
            Field f = AppPrefs.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
