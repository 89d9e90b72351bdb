/*
 * Checks NoteStore against a new database: the folders and notes it starts with, and that deleting
 * a folder's notes and then the folder removes both. Notes that never synced are removed outright
 * rather than kept, which the test checks by querying the notebook table directly.
 */
package app.notebook.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Singletons;

@RunWith(RobolectricTestRunner.class)
public class NoteStoreTest {
    private NoteStore store;

    @Before
    public void setUp() {
        Singletons.reset();
        store = NoteStore.getInstance(RuntimeEnvironment.getApplication());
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
        // The first folder row has a sid ending in "_default".
        assertTrue(folders.getString(folders.getColumnIndex("sid")).endsWith("_default"));
        folders.close();
        assertTrue(count(store.queryNotesBefore(0)) > 0);
    }

    @Test
    public void deletingFolderNotesPurgesNeverSyncedNotes() {
        long folder = store.saveFolder(-1, "临时");
        long id = store.saveNote(-1, folder, "a", "b", "[]", "{\"items\":[]}", 1);
        store.deleteNotesInFolder(folder);
        store.deleteFolder(folder);
        // The raw query bypasses the store's filtered queries, so it proves the row is gone from
        // the table, not just hidden.
        Cursor c = store.getDatabase().rawQuery("select id from notebook where id = ?", new String[]{String.valueOf(id)});
        assertFalse(c.moveToFirst());
        c.close();
        assertEquals(0, count(store.queryFolder(folder)));
    }
}
