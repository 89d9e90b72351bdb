/*
 * Checks two-way sync between NoteStore and StubServer. setUp starts the server, resets singletons
 * and registers this test on EventBus. sync() starts SynService and blocks until a SynResult event
 * counts down its latch, or fails after 20 seconds. otherInstall posts a change list to a sync URL
 * and returns the response body, and the tests read its "syn" array for everything the server
 * holds for the account. login must come before the first sync so that the uid and the default
 * folders' sids exist.
 */
package cn.teldeza.water.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.jalvovia.QueryParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.folder.model.SynResult;
import app.notebook.db.NoteDefaults;
import app.notebook.db.NoteStore;
import app.notes.util.ApiUrls;
import app.notes.util.SignedRequestHelper;
import testsupport.AccountStub;
import testsupport.Singletons;
import testsupport.StubServer;

/**
 * Folder and note sync against the server stand-in: SynService started as the app starts it, and
 * a second install of the same account played by posting to the stand-in with the same uid.
 */
@RunWith(RobolectricTestRunner.class)
public class SynServiceTest {
    private Context context;
    private NoteStore store;
    private String uid;
    /**
     * volatile because the subscriber may run on a different thread from the test that waits. A
     * new latch is made for each sync.
     */
    private volatile CountDownLatch synced;

    @Subscribe
    public void onSynResult(SynResult result) {
        // Any SynResult counts down the latch, whatever its content, so a sync that completes only
        // tells the test that it finished.
        synced.countDown();
    }

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        store = NoteStore.getInstance(context);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps the bus from calling into this test after it ends.
        EventBus.getDefault().unregister(this);
    }

    /** Signs in through the stand-in's SMS code, then stores what LoginTask and LoginHandler do. */
    private void login() throws Exception {
        uid = AccountStub.login(context, AccountStub.newPhone()).getString("uid");
        // Gives the default folders sids built on this uid, like the uid-prefixed sids used in
        // otherInstallsChangesArrive.
        NoteDefaults.updateDefaultSids(context);
    }

    private void sync() throws Exception {
        synced = new CountDownLatch(1);
        Robolectric.buildService(SynService.class, new Intent(context, SynService.class)).create().startCommand(0, 1);
        assertTrue("no SynResult", synced.await(20, TimeUnit.SECONDS));
    }

    /** What another install of the account sends and gets back: body of a sync request. */
    private JSONObject otherInstall(String url, JSONArray data) throws Exception {
        return AccountStub.post(url, "ts", "0", "data", data.toString()).getJSONObject("body");
    }

    private static Map<String, JSONObject> byTitle(JSONArray rows) throws Exception {
        Map<String, JSONObject> out = new HashMap<>();
        // Rows that share a title overwrite one another, and rows without a title are keyed by "".
        for (int i = 0; i < rows.length(); i++) out.put(rows.getJSONObject(i).optString("title"), rows.getJSONObject(i));
        return out;
    }

    private static int count(Cursor c) {
        // Reads the count and closes the cursor, so callers can pass a query inline.
        int n = c.getCount();
        c.close();
        return n;
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void localChangesReachTheServer() throws Exception {
        login();
        long folder = store.saveFolder(-1, "工作");
        long old = store.saveNote(-1, folder, "旧笔记", "要删掉", "[]", "{\"items\":[{\"style\":0,\"content\":\"要删掉\"}]}", 1L);
        long note = store.saveNote(-1, 0, "游记", "山", "[]", "{\"items\":[{\"style\":0,\"content\":\"山\"}]}", 2L);
        sync();
        // After the first sync, no note is left unsynced.
        assertEquals(0, count(store.queryUnsyncedNotes()));

        // A deleted note ahead of an edited note with a local picture: the picture still goes up.
        File pic = new File(context.getFilesDir(), "shot.png");
        // A few bytes that the test later compares byte for byte with the download.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(pic.toPath(), bytes);
        String path = pic.getAbsolutePath();
        store.deleteNote(old);
        // Re-saves the existing note under a new title with a local picture, both in its pics list
        // and in an image item of its data.
        store.saveNote(note, folder, "游记二", "山", new JSONArray().put(path).toString(),
                "{\"items\":[{\"style\":0,\"content\":\"山\"},{\"style\":3,\"image\":{\"path\":\"" + path + "\"}}]}", 0);
        store.saveFolder(folder, "工作笔记");
        Cursor f = store.queryFolders();
        long gone = 0;
        // Looks for the default folder whose sid ends in this suffix, so that it can be deleted.
        while (f.moveToNext()) {
            if (f.getString(f.getColumnIndex("sid")).endsWith("_441756fd4480_default")) gone = f.getLong(f.getColumnIndex("id"));
        }
        f.close();
        store.deleteFolder(gone);
        sync();

        Map<String, JSONObject> folders = byTitle(otherInstall(ApiUrls.folderSyncUrl, new JSONArray()).getJSONArray("syn"));
        // The server then holds three folders, one of them the renamed folder.
        assertEquals(3, folders.size());
        assertNotNull(folders.get("工作笔记"));
        Map<String, JSONObject> notes = byTitle(otherInstall(ApiUrls.recordSyncUrl, new JSONArray()).getJSONArray("syn"));
        assertNull(notes.get("旧笔记"));
        JSONObject up = notes.get("游记二");
        // On the server, the note's folder_id is the folder's sid, not the local row id.
        assertEquals(folders.get("工作笔记").getString("sid"), up.getString("folder_id"));
        String url = new JSONObject(up.getString("data")).getJSONArray("items").getJSONObject(1)
                .getJSONObject("image").getString("path");
        // The local path in the uploaded data was replaced by a server file URL whose content
        // matches the local file.
        assertTrue(url, url.startsWith(ApiUrls.baseUrl + "/files/"));
        assertArrayEquals(bytes, download(url));
        // The note is uploaded without a "pics" field.
        assertFalse(up.has("pics"));

        Cursor c = store.queryNote(note);
        assertTrue(c.moveToFirst());
        // Locally, the pics column now holds the server URL instead of the file path.
        assertEquals(new JSONArray().put(url).toString(), c.getString(c.getColumnIndex("pics")));
        c.close();
        // Both notes and folders are fully synced.
        assertEquals(0, count(store.queryUnsyncedNotes()) + count(store.queryUnsyncedFolders()));
    }

    @Test
    public void otherInstallsChangesArrive() throws Exception {
        login();
        sync();
        // The other install uploads a picture, adds a folder and 21 notes (two pages), and
        // deletes a folder and the welcome note.
        File pic = new File(context.getFilesDir(), "trip.jpg");
        Files.write(pic.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 9, 9});
        // Uploads the file as the other install would and takes the URL from the response body.
        String url = new JSONObject(SignedRequestHelper.getInstance().uploadFile(ApiUrls.uploadFileUrl,
                new QueryParams(), pic.getAbsolutePath())).getJSONObject("body").getString("url");
        long now = System.currentTimeMillis();
        JSONObject folder = new JSONObject().put("tag", "1").put("flag", 5).put("title", "旅行")
                .put("date_add", now).put("date_modify", now);
        String diary = uid + "_b5490de1c174_default";
        // The entry that carries only a sid names the diary folder, which the assertions later
        // expect to be gone locally.
        JSONArray folders = new JSONArray().put(folder).put(new JSONObject().put("flag", 7).put("sid", diary));
        // The server answers with the sid it gave the new folder, and the notes below are filed
        // under that sid.
        String folderSid = otherInstall(ApiUrls.folderSyncUrl, folders)
                .getJSONArray("result").getJSONObject(0).getString("sid");
        // The entry that carries only a sid names the welcome note, which must disappear locally.
        JSONArray notes = new JSONArray().put(new JSONObject().put("flag", 7).put("sid", uid + "_8bf86a5e2461_default"));
        for (int i = 0; i < 21; i++) {
            JSONObject data = new JSONObject().put("items", new JSONArray()
                    .put(new JSONObject().put("style", 0).put("content", "第" + i + "天"))
                    .put(new JSONObject().put("style", 3).put("image", new JSONObject().put("path", url))));
            // date_modify grows with i, so "行程20" is the newest note. Each note's data has a text
            // item and an image item that points at the uploaded URL.
            notes.put(new JSONObject().put("tag", "" + i).put("flag", 5).put("folder_id", folderSid).put("type", 0)
                    .put("title", "行程" + i).put("data", data.toString()).put("date_add", now + i).put("date_modify", now + i));
        }
        otherInstall(ApiUrls.recordSyncUrl, notes);

        sync();
        long folderId = store.getFolderIdBySid(folderSid);
        assertTrue(folderId > 0);
        assertEquals(0, store.getFolderIdBySid(diary));
        Cursor c = store.queryNotesInFolder(0, folderId);
        // The folder query returns a page of 20, newest first. desc comes from the first text item
        // and pics from the image item.
        assertEquals(20, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("行程20", c.getString(c.getColumnIndex("title")));
        assertEquals("第20天", c.getString(c.getColumnIndex("desc")));
        assertEquals(new JSONArray().put(url).toString(), c.getString(c.getColumnIndex("pics")));
        c.close();
        // All 21 notes are stored, even though one query shows only 20.
        assertEquals(21, count(store.getDatabase().query("notebook", null, "folder_id = ?",
                new String[] {String.valueOf(folderId)}, null, null, null)));
        // The welcome note's row is deleted, not just hidden.
        assertEquals(0, count(store.getDatabase().query("notebook", null, "sid = ?",
                new String[] {uid + "_8bf86a5e2461_default"}, null, null, null)));
    }
}
