/*
 * Checks that ContentLoader fetches the holiday data and the daily show over HTTP and stores them
 * in AppPrefs. Each test resets the singletons, starts the local server, builds a plain Activity
 * for the loader's context, and loads the same JSON file the expectations come from. The fetches
 * run in the background, so each call is followed by Tasks.await before prefs are read; the second
 * fetch in each test checks that unchanged content changes nothing.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Singletons;
import testsupport.Tasks;
import testsupport.StubServer;

/** The holiday data and the daily show, fetched from the server stand-in into the prefs. */
@RunWith(RobolectricTestRunner.class)
public class ContentLoaderTest {
    private ContentLoader loader;
    private AppPrefs prefs;
    private JSONObject data;
    private int loaded;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        loader = new ContentLoader(activity);
        prefs = AppPrefs.getInstance(activity);
        // Expectations are read from stubs/server/data.json rather than written into the test.
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"));
    }

    @Test
    public void holidayDaysArriveOncePerVersion() throws Exception {
        loader.fetchHoliday();
        Tasks.await();
        JSONObject want = data.getJSONObject("holiday").getJSONObject("days");
        JSONObject got = new JSONObject(prefs.getHolidayDays());
        assertEquals(want.length(), got.length());
        // Every key must match by value, and the lengths must be equal, so key order does not
        // matter.
        for (Iterator<String> it = want.keys(); it.hasNext(); ) {
            String day = it.next();
            assertEquals(want.getInt(day), got.getInt(day));
        }
        assertEquals(data.getJSONObject("holiday").getLong("t"), prefs.getHolidayTime());

        // The same version "t" again leaves the stored days alone.
        prefs.setHolidayDays("{\"20250101\":2}");
        loader.fetchHoliday();
        Tasks.await();
        assertEquals("{\"20250101\":2}", prefs.getHolidayDays());
    }

    @Test
    public void dailyShowIsStoredAndCallsBackOnChangeOnly() throws Exception {
        // Counts callbacks so the test can tell whether the loader reported a change.
        ContentLoader.LoadCallback callback = () -> loaded++;
        loader.fetchDailyShow(callback);
        Tasks.await();
        assertEquals(1, loaded);
        String title = new JSONObject(prefs.getTfplanDailyShow()).getString("title");
        JSONArray shows = data.getJSONArray("daily_show");
        boolean known = false;
        // The stored title may be any of the daily_show entries, so it only has to match one of
        // them.
        for (int i = 0; i < shows.length(); i++) known |= shows.getJSONObject(i).getString("title").equals(title);
        assertTrue(title, known);

        loader.fetchDailyShow(callback);
        Tasks.await();
        // The second fetch finds the same content and must not call back again.
        assertEquals(1, loaded);
    }
}
