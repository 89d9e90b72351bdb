/*
 * Tests reminder scheduling: saving a reminder fills the nextNotice table with one due row (ruler
 * 1) and one row per lead time (ruler 0). Each test works out the expected day independently with
 * Calendar and LunarCalendar. It does so by stepping forward from today until a day matches the
 * cycle's rule, with monthly and yearly days clamped to the month's length. It then compares that
 * day with what the scheduler stored. Cycle codes 0, 2, 3 and 4 are used as one-off, weekly,
 * monthly and yearly, and lunar 1 reads y/m/d as a lunar date.
 */
package app.note.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.calendar.sanfu.LunarCalendar;
import app.notebook.db.NoteStore;
import app.notebook.db.RemindStore;
import testsupport.Singletons;
import testsupport.Tasks;

/** Saving a reminder schedules it: the next due date per cycle, solar and lunar, and a row per lead time. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSchedulerTest {
    private Context app;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The note's nextNotice rows as "day hour:minute notice ruler", lead times first. */
    public static List<String> rows(Context context, long noteId) {
        List<String> rows = new ArrayList<>();
        // Sorting by ruler, then notice, puts the lead-time rows (ruler 0) in ascending lead
        // order, followed by the due row (ruler 1).
        Cursor c = NoteStore.getInstance(context).getDatabase().rawQuery(
                "SELECT day, hour, minute, notice, ruler FROM nextNotice WHERE noteid=? ORDER BY ruler, notice",
                new String[]{String.valueOf(noteId)});
        while (c.moveToNext()) {
            rows.add(c.getInt(0) + " " + c.getInt(1) + ":" + c.getInt(2) + " " + c.getInt(3) + " " + c.getInt(4));
        }
        c.close();
        return rows;
    }

    /** Saves the reminder and returns the due day (yyyymmdd) of its ruler row, or 0 when none. */
    private int dueDay(String remind) throws Exception {
        // Always saved for note id 1, so each call replaces the previous reminder's rows;
        // Tasks.await lets the background scheduling finish before the table is read.
        RemindStore.getInstance(app).saveRemind(1, "t", new JSONObject(remind));
        Tasks.await();
        List<String> rows = rows(app, 1);
        for (String row : rows) {
            // Only the due row ends in " 1"; lead-time rows end in " 0".
            if (row.endsWith(" 1")) {
                return Integer.parseInt(row.split(" ")[0]);
            }
        }
        return 0;
    }

    /** The day of c as yyyymmdd. */
    public static int ymd(Calendar c) {
        // Calendar months start at 0, hence +1: the fifth of March gives year×10000 + 305.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DATE);
    }

    /** Now, plusDays days on. */
    public static Calendar today(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, plusDays);
        return c;
    }

    /** The first day from today on that matches. */
    private static int firstFromToday(Predicate<Calendar> match) {
        Calendar c = today(0);
        // 800 days covers more than two years, enough for any yearly solar or lunar anniversary; a
        // rule that never matches fails the test instead of looping forever.
        for (int i = 0; i < 800; i++, c.add(Calendar.DATE, 1)) {
            if (match.test(c)) {
                return ymd(c);
            }
        }
        throw new AssertionError("no match");
    }

    private static long[] lunar(Calendar c) {
        // The result is used with index 0 as lunar year, 1 as month, 2 as day and 6 as the
        // leap-month flag.
        return LunarCalendar.getInstance().solarToLunar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    }

    private static int lunarMonthLength(long[] l) {
        LunarCalendar lc = LunarCalendar.getInstance();
        // A leap month has its own length, so it is looked up separately from the regular month of
        // the same number.
        return l[6] == 1 ? lc.getLeapMonthDays((int) l[0]) : lc.getLunarDaysInMonth((int) l[0], (int) l[1]);
    }

    private static String remind(int cycle, int lunar, int y, int m, int d) {
        // Due at 9:00 with one lead time of 0 minutes, so dueDay always finds a ruler-1 row when
        // the reminder is scheduled.
        return "{\"type\":0,\"y\":" + y + ",\"m\":" + m + ",\"d\":" + d + ",\"h\":9,\"mt\":0,\"lunar\":" + lunar
                + ",\"cycle\":" + cycle + ",\"notice\":[0]}";
    }

    @Test
    public void savingANoteStoresItsReminderWithARowPerLeadTimeAndDroppingItClearsThem() throws Exception {
        NoteStore store = NoteStore.getInstance(app);
        String data = "{\"remind\":{\"type\":0,\"y\":2030,\"m\":3,\"d\":1,\"h\":0,\"mt\":10,\"lunar\":0,\"cycle\":0,"
                + "\"notice\":[0,5,15,30,60,1440,2880,4320]}}";
        long id = store.saveNote(-1, 0, "Dentist", "", "", data, System.currentTimeMillis());
        Tasks.await();
        Cursor c = RemindStore.getInstance(app).queryByNoteId(id);
        assertTrue(c.moveToFirst());
        assertEquals("Dentist", c.getString(c.getColumnIndex("title")));
        c.close();
        // Lead times are minutes before the due moment of 0:10: 5 gives 0:05 the same day, 15
        // gives 23:55 the day before, and 1440, 2880 and 4320 move whole days back. The due row
        // comes last.
        assertEquals(Arrays.asList("20300301 0:10 0 0", "20300301 0:5 5 0", "20300228 23:55 15 0",
                "20300228 23:40 30 0", "20300228 23:10 60 0", "20300228 0:10 1440 0", "20300227 0:10 2880 0",
                "20300226 0:10 4320 0", "20300301 0:10 0 1"), rows(app, id));

        // Saving the note again with data that has no "remind" key removes all of its nextNotice
        // rows.
        store.saveNote(id, 0, "Dentist", "", "", "{}", System.currentTimeMillis());
        Tasks.await();
        assertEquals(0, rows(app, id).size());
    }

    @Test
    public void oneOffRemindersFallOnTheirDateSolarOrLunarAndPastOnesGetNone() throws Exception {
        Calendar later = today(40);
        assertEquals(ymd(later), dueDay(remind(0, 0, later.get(Calendar.YEAR), later.get(Calendar.MONTH) + 1,
                later.get(Calendar.DATE))));
        long[] l = lunar(later);
        // The same day written as a lunar date must land on the same solar day.
        assertEquals(ymd(later), dueDay(remind(0, 1, (int) l[0], (int) l[1], (int) l[2])));
        Calendar past = today(-3);
        // A one-off date already past gets no due row, so dueDay returns 0.
        assertEquals(0, dueDay(remind(0, 0, past.get(Calendar.YEAR), past.get(Calendar.MONTH) + 1, past.get(Calendar.DATE))));
    }

    @Test
    public void weeklyRemindersFallOnTheNextSameWeekday() throws Exception {
        // A start ten days back means the next occurrence is today or later on the same weekday.
        Calendar start = today(-10);
        int weekday = start.get(Calendar.DAY_OF_WEEK);
        int expected = firstFromToday(c -> c.get(Calendar.DAY_OF_WEEK) == weekday);
        assertEquals(expected, dueDay(remind(2, 0, start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1,
                start.get(Calendar.DATE))));
        long[] l = lunar(start);
        assertEquals(expected, dueDay(remind(2, 1, (int) l[0], (int) l[1], (int) l[2])));
    }

    @Test
    public void monthlyRemindersFallOnTheNextSameDayClampedToTheMonth() throws Exception {
        // 31 checks clamping, where a 30-day month expects its 30th; yesterday's day number has
        // just passed, so it must move to the next month.
        for (int d : new int[]{31, today(-1).get(Calendar.DATE)}) {
            int expected = firstFromToday(c -> c.get(Calendar.DATE) == Math.min(d, c.getActualMaximum(Calendar.DATE)));
            assertEquals(expected, dueDay(remind(3, 0, 2000, 1, d)));
        }
        int lunarDay = (int) lunar(today(-1))[2];
        int expected = firstFromToday(c -> {
            long[] l = lunar(c);
            // Lunar months run 29 or 30 days, so a day 30 falls on the last day of a short month.
            return l[2] == Math.min(lunarDay, lunarMonthLength(l));
        });
        assertEquals(expected, dueDay(remind(3, 1, 2000, 1, lunarDay)));
    }

    @Test
    public void yearlyRemindersFallOnTheNextAnniversarySolarOrLunar() throws Exception {
        // Yesterday's anniversary has passed and rolls to next year; tomorrow's is still ahead
        // this year.
        for (int offset : new int[]{-1, 1}) {
            Calendar day = today(offset);
            int m = day.get(Calendar.MONTH) + 1;
            int d = day.get(Calendar.DATE);
            int expected = firstFromToday(c -> c.get(Calendar.MONTH) + 1 == m
                    && c.get(Calendar.DATE) == Math.min(d, c.getActualMaximum(Calendar.DATE)));
            assertEquals(expected, dueDay(remind(4, 0, 2000, m, d)));

            long[] l = lunar(day);
            int expectedLunar = firstFromToday(c -> {
                long[] x = lunar(c);
                // Leap months are skipped, so a yearly lunar date falls only in the regular month
                // of that number.
                return x[6] == 0 && x[1] == l[1] && x[2] == Math.min(l[2], lunarMonthLength(x));
            });
            assertEquals(expectedLunar, dueDay(remind(4, 1, 2000, (int) l[1], (int) l[2])));
        }
    }
}
