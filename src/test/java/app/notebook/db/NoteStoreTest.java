package app.notebook.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Singletons;

@RunWith(RobolectricTestRunner.class)
public class NoteStoreTest {
    private Context context;
    private NoteStore store;

    @Before
    public void setUp() {
        Singletons.reset();
        context = RuntimeEnvironment.getApplication();
        store = NoteStore.getInstance(context);
    }

    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void newDatabaseHasDefaultFoldersAndWelcomeNotes() {
        Cursor folders = store.queryFolders();
        assertEquals(3, folders.getCount());
        folders.moveToFirst();
        assertTrue(folders.getString(folders.getColumnIndex("sid")).endsWith("_default"));
        folders.close();
        assertTrue(count(store.queryNotesBefore(0)) > 0);
    }

    @Test
    public void savesQueriesMovesAndDeletesNote() {
        long folder = store.saveFolder(-1, "工作");
        long id = store.saveNote(-1, 0, "标题", "正文", "[]", "{\"items\":[]}", System.currentTimeMillis());
        Cursor c = store.queryNote(id);
        assertTrue(c.moveToFirst());
        assertEquals("标题", c.getString(c.getColumnIndex("title")));
        c.close();
        assertEquals(1, count(store.searchNotes("正文", 0)));

        store.moveNote(id, folder);
        assertEquals(1, count(store.queryNotesInFolder(0, folder)));

        store.deleteNote(id);
        assertEquals(0, count(store.queryNote(id)));
    }

    @Test
    public void noteRemindIsStoredAndDroppedWithTheNote() {
        long id = store.saveNote(-1, 0, "开会", "", "[]",
                "{\"items\":[],\"remind\":{\"y\":2030,\"m\":5,\"d\":6,\"h\":9,\"mt\":30,\"cycle\":0,\"notice\":[0]}}",
                System.currentTimeMillis());
        Cursor r = RemindStore.getInstance(context).queryByNoteId(id);
        assertTrue(r.moveToFirst());
        assertEquals(2030, r.getInt(r.getColumnIndex("year")));
        r.close();

        store.saveNote(id, 0, "开会", "", "[]", "{\"items\":[]}", 0);
        assertEquals(0, count(RemindStore.getInstance(context).queryByNoteId(id)));
    }

    @Test
    public void deletingFolderNotesPurgesNeverSyncedNotes() {
        long folder = store.saveFolder(-1, "临时");
        long id = store.saveNote(-1, folder, "a", "b", "[]", "{\"items\":[]}", 1);
        store.deleteNotesInFolder(folder);
        store.deleteFolder(folder);
        Cursor c = store.getDatabase().rawQuery("select id from notebook where id = ?", new String[]{String.valueOf(id)});
        assertFalse(c.moveToFirst());
        c.close();
        assertEquals(0, count(store.queryFolder(folder)));
    }
}
