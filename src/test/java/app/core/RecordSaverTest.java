/*
 * Checks that RecordSaver, given a note whose text is a link, fetches the page and rewrites the
 * note from it. The test serves a fixed HTML page from a local HttpServer, creates a folder and a
 * note holding only the link, then runs saveInBackground and waits on a latch released by the
 * NoteId event posted on EventBus. The stored title, description, pictures and item list are then
 * read back through NoteStore and compared with the page's content.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.folder.model.NoteId;
import app.notebook.db.NoteStore;
import testsupport.Singletons;
import testsupport.StubServer;

/** A new note whose text is a link is rewritten with the page the stand-in fetched for it. */
@RunWith(RobolectricTestRunner.class)
public class RecordSaverTest {
    /**
     * Released by the first NoteId event; writing savedId before countDown and reading it after
     * await makes the id visible to the test thread.
     */
    private final CountDownLatch saved = new CountDownLatch(1);
    private long savedId;

    @Subscribe
    public void onSaved(NoteId event) {
        savedId = event.noteId;
        saved.countDown();
    }

    @Test
    public void linkNoteGetsThePageItems() throws Exception {
        Singletons.reset();
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back below to build the link.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/trip", exchange -> {
            // The page has a title, a heading, a centred and a right-aligned paragraph, and an
            // image with a relative src and set size.
            byte[] html = ("<html><head><meta charset=\"utf-8\"><title>春游</title></head><body><h1>出发</h1>"
                    + "<p style=\"text-align:center\">公园见</p><p style=\"text-align:right\">晚上回</p><img src=\"/pic.png\" width=\"64\" height=\"48\"></body></html>")
                    .getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The length sent is the UTF-8 byte count, not the character count, since the Chinese
            // text takes several bytes per character.
            exchange.sendResponseHeaders(200, html.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(html);
            }
        });
        page.start();
        String base = "http://127.0.0.1:" + page.getAddress().getPort();
        String link = base + "/trip";
        NoteStore store = NoteStore.getInstance(context);
        long folder = store.saveFolder(-1, "收藏");
        // The new note's text is the link, and its data has one item whose content is the same
        // link.
        long id = store.saveNote(-1, folder, "", link, "[]",
                new JSONObject().put("items", new JSONArray().put(new JSONObject().put("content", link))).toString(),
                System.currentTimeMillis());
        // Registering before the save starts means the event cannot arrive unheard; the finally
        // block unregisters and stops the page server even when the wait times out.
        EventBus.getDefault().register(this);
        try {
            new RecordSaver(context).saveInBackground(id, link);
            assertTrue(saved.await(20, TimeUnit.SECONDS));
        } finally {
            EventBus.getDefault().unregister(this);
            page.stop(0);
        }

        assertEquals(id, savedId);
        Cursor c = store.queryNote(id);
        assertTrue(c.moveToFirst());
        assertEquals("春游", c.getString(c.getColumnIndex("title")));
        // The description joins the heading and paragraph texts with no separator.
        assertEquals("出发公园见晚上回", c.getString(c.getColumnIndex("desc")));
        assertEquals(folder, c.getLong(c.getColumnIndex("folder_id")));
        // The relative image src is resolved against the page's base address.
        assertEquals(new JSONArray().put(base + "/pic.png").toString(), c.getString(c.getColumnIndex("pics")));
        JSONObject data = new JSONObject(c.getString(c.getColumnIndex("data")));
        c.close();
        assertEquals(link, data.getString("link"));
        JSONArray items = data.getJSONArray("items");
        // Four items in page order: the heading, marked bold, the centred paragraph, the
        // right-aligned one stored as "end", and the image with its width and height.
        assertEquals(4, items.length());
        assertTrue(items.getJSONObject(0).getBoolean("isBold"));
        assertEquals("center", items.getJSONObject(1).getString("textGravity"));
        assertEquals("end", items.getJSONObject(2).getString("textGravity"));
        JSONObject image = items.getJSONObject(3).getJSONObject("image");
        assertEquals(64, image.getInt("width"));
        assertEquals(48, image.getInt("height"));
    }
}
