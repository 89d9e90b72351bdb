/*
 * Tests NoticeService, which on its ticks posts reminder notifications and recomputes the
 * next-notice rows when the stored calculation day differs from today. saveNote writes a note
 * whose data holds a "remind" object (date, time, cycle and lunar members and one notice lead
 * time) and then waits for background tasks. startAndTick creates and starts the service and
 * advances the main looper one second so the first tick runs. Each test sets AppPrefs' last
 * calculated day to today, yesterday or a far later day to choose whether that tick reschedules.
 */
package cn.teldeza.water.service;

import static app.note.reminder.ReminderSchedulerTest.today;
import static app.note.reminder.ReminderSchedulerTest.ymd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.calendar.sanfu.LunarCalendar;
import app.core.AppPrefs;
import app.note.reminder.ReminderSchedulerTest;
import app.notebook.db.NextNoticeDao;
import app.notebook.db.NoteStore;
import cn.teldeza.water.MainActivity;
import testsupport.Singletons;
import testsupport.Tasks;

@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest {
    private Context app;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private long saveNote(String title, Calendar due, String cycleAndLunar, int notice) throws InterruptedException {
        // Calendar months are zero-based, so 1 is added; Calendar.JUNE, which is 5, becomes m 6.
        return saveNote(title, due.get(Calendar.YEAR), due.get(Calendar.MONTH) + 1, due.get(Calendar.DATE),
                due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE), cycleAndLunar, notice);
    }

    private long saveNote(String title, int y, int m, int d, int h, int mt, String cycleAndLunar, int notice)
            throws InterruptedException {
        // cycleAndLunar is spliced in as raw JSON members, for example "cycle":0,"lunar":0. A
        // notice of 5 becomes "notice":[5].
        String data = "{\"remind\":{\"type\":0,\"y\":" + y + ",\"m\":" + m + ",\"d\":" + d + ",\"h\":" + h
                + ",\"mt\":" + mt + "," + cycleAndLunar + ",\"notice\":[" + notice + "]}}";
        long id = NoteStore.getInstance(app).saveNote(-1, 0, title, "", "", data, System.currentTimeMillis());
        // Waits for the background work started by the save, so later steps see the note's
        // next-notice rows.
        Tasks.await();
        return id;
    }

    /** Starts the service and lets its first tick (1 s after the start) run. */
    private void startAndTick() throws InterruptedException {
        ServiceController<NoticeService> controller = Robolectric.buildService(NoticeService.class).create();
        controller.startCommand(0, 1);
        // One second of main-looper time runs the first tick, and Tasks.await lets its background
        // work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Tasks.await();
    }

    @Test
    public void aMinuteWithNoticesPostsANotificationThatOpensTheNote() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Marking today as already calculated keeps the tick from rescheduling, so it only looks
        // for notices that are due.
        AppPrefs.getInstance(app).setLastCalNextNoticeDay(ymd(Calendar.getInstance()));
        Notification notification = null;
        long id = 0;
        // A lead time of 5 minutes on a reminder due in 5 minutes falls due now; a minute turning
        // over in between misses it, so that case is tried again.
        for (int attempt = 0; attempt < 3 && notification == null; attempt++) {
            Calendar due = Calendar.getInstance();
            due.add(Calendar.MINUTE, 5);
            id = saveNote("Call mum", due, "\"cycle\":0,\"lunar\":0", 5);
            startAndTick();
            // The notification's id is the note id cast to int.
            notification = shadowOf(manager).getNotification((int) id);
        }
        assertNotNull(notification);
        assertEquals("notice", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("notice").getImportance());
        assertEquals("Call mum", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您的提醒5分钟后开始，点击查看详情", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // The content intent opens MainActivity with a jump_action link to this note's details.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("diandinote://details?id=" + id, open.getStringExtra("jump_action"));
    }

    @Test
    public void aNewDayReschedulesTheRemindersThatFellDue() throws Exception {
        // A repeating note that began a week ago. Its computed rows are replaced below by a single
        // row dated yesterday.
        long id = saveNote("Gym", today(-7), "\"cycle\":2,\"lunar\":0", 0);
        NextNoticeDao dao = NextNoticeDao.getInstance(app);
        dao.deleteNotice(id);
        int yesterday = ymd(today(-1));
        dao.insertNotice(id, "Gym", 0, yesterday, 9, 0, 2, 0, 1);
        // With the last calculation dated yesterday, the first tick sees a new day.
        AppPrefs.getInstance(app).setLastCalNextNoticeDay(yesterday);

        startAndTick();
        int today = ymd(Calendar.getInstance());
        assertEquals(today, AppPrefs.getInstance(app).getLastCalNextNoticeDay());
        List<String> rows = ReminderSchedulerTest.rows(app, id);
        // The entry at index 1 begins with its date, which must have moved forward to today.
        assertEquals(2, rows.size());
        assertEquals(today, Integer.parseInt(rows.get(1).split(" ")[0]));
    }

    @Test
    public void aDateGoingBackReschedulesEveryUpcomingReminder() throws Exception {
        long solar = saveNote("Solar", today(3), "\"cycle\":0,\"lunar\":0", 0);
        Calendar later = today(40);
        // The solar date 40 days ahead is turned into a lunar year, month and day, so the lunar
        // note should land back on that solar date when it is rescheduled.
        long[] l = LunarCalendar.getInstance().solarToLunar(later.get(Calendar.YEAR),
                later.get(Calendar.MONTH) + 1, later.get(Calendar.DATE));
        long lunar = saveNote("Lunar", (int) l[0], (int) l[1], (int) l[2], 9, 0, "\"cycle\":0,\"lunar\":1", 0);
        NextNoticeDao.getInstance(app).deleteAllNotices();
        // A last calculated day far ahead of today reads as the date having gone back. The tick
        // must then rebuild every upcoming row, which were all deleted just above.
        AppPrefs.getInstance(app).setLastCalNextNoticeDay(20991231);

        startAndTick();
        assertEquals(ymd(Calendar.getInstance()), AppPrefs.getInstance(app).getLastCalNextNoticeDay());
        assertEquals(ymd(today(3)),
                Integer.parseInt(ReminderSchedulerTest.rows(app, solar).get(1).split(" ")[0]));
        assertEquals(ymd(later),
                Integer.parseInt(ReminderSchedulerTest.rows(app, lunar).get(1).split(" ")[0]));
    }
}
