/*
 * Drives the calendar tab inside a bare AppCompatActivity under Robolectric and checks its banner,
 * month pager, day detail, reminder list and festival grid. Each test starts from reset
 * singletons, may seed a reminder or a pref, then calls show(), which attaches the fragment with a
 * callback that appends every date or note selection to calls as a string. The helpers reach the
 * fragment's list rows by type and the flip view's three month pages, send raw MotionEvents for
 * taps and swipes, and poll with Wait.untilAsTimePasses while the paused main looper is advanced.
 * tearDown destroys the host and awaits background loads before the next reset.
 */
package app.calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.calendar.sanfu.LunarCalendar;
import app.core.AppPrefs;
import app.notebook.db.RemindStore;
import app.notes.util.ApiUrls;
import cn.teldeza.water.R;
import cn.teldeza.water.common.HorizontalFlipView;
import cn.teldeza.water.remind.SelectDateActivity;
import cn.teldeza.water.selectpic.SelectPicsActivity;
import cn.teldeza.water.settings.WebViewActivity;
import testsupport.Singletons;
import testsupport.Tasks;
import testsupport.Wait;

/** The calendar tab in a plain host whose callback records what the host is told. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class CalendarFragmentTest {
    ActivityController<AppCompatActivity> controller;
    AppCompatActivity host;
    CalendarFragment fragment;
    /**
     * Every callback in arrival order: "y-m-d", plus " today" when the flag is set, or "note
     * <id>"; last() reads the newest and throws if nothing has arrived.
     */
    final ArrayList<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs before each test so state held in singletons by an earlier test does not carry over
        // into this one.
        Singletons.reset();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Takes the fragment down with its host and lets the loads finish before the next test
        // resets the singletons they use.
        if (controller != null) controller.pause().stop().destroy();
        Tasks.await();
    }

    /**
     * Robolectric's main looper is paused, so posted work only runs when time is advanced; one 20
     * ms step lets a click, a selection post or one frame go through.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    void show() throws Exception {
        // setup() drives the host through create, start and resume, and visible() attaches its
        // window so views get measured and laid out.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup().visible();
        host = controller.get();
        fragment = new CalendarFragment(new CalendarFragment.CalendarCallback() {
            public void onDateSelected(int y, int m, int d, boolean today) {
                // Months are 1-based and not zero-padded, so 1 November 2025 is recorded as
                // "2025-11-1".
                calls.add(y + "-" + m + "-" + d + (today ? " today" : ""));
            }

            public void onNoteSelected(long noteId) {
                calls.add("note " + noteId);
            }
        });
        // commitNow attaches the fragment synchronously, so getView() and its fields are usable as
        // soon as this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Four list rows means banner, pager, day detail and festivals with no reminder row yet; a
        // filled centre page shows the month has been built.
        Wait.untilAsTimePasses(() -> fragment.listItems.size() == 4 && page(1).getData().size() > 0);
    }

    static void remind(long noteId, String title, String json) throws Exception {
        // The JSON is written with unquoted keys, which org.json's JSONObject parser accepts.
        RemindStore.getInstance(RuntimeEnvironment.getApplication()).saveRemind(noteId, title, new JSONObject(json));
    }

    HorizontalFlipView flip() {
        return fragment.monthView.flipView;
    }

    /** The month pages: 0 previous, 1 shown, 2 next. */
    CalendarView page(int index) {
        // Child order of the flip view fixes which month each index holds.
        return (CalendarView) flip().getChildAt(index);
    }

    String last() {
        return calls.get(calls.size() - 1);
    }

    void select(int year, int month, int day) throws Exception {
        // The selection is applied asynchronously, so awaitSelected is needed before anything
        // reads the new state.
        fragment.monthView.updateSelection(year, month, day, false);
        awaitSelected(year, month, day);
    }

    void awaitSelected(int year, int month, int day) throws Exception {
        // The fragment's selected fields can change before the pager rebuilds its centre page, so
        // the centre page's month is checked too.
        Wait.untilAsTimePasses(() -> fragment.selectedYear == year && fragment.selectedMonth == month && fragment.selectedDay == day
                && page(1).month == month);
    }

    /** A row of the list by type: 2 banner, 1 pager, 4 reminders, 5 day detail, 3 festivals. */
    View row(int type) {
        // Finding a holder needs the row to be laid out; the tall 1800dp screen set in @Config
        // keeps every row on screen.
        RecyclerView list = fragment.getView().findViewById(R.id.list_calendar);
        for (int i = 0; i < fragment.listItems.size(); i++) {
            // Takes the first item of that type; returning null when none exists is how tests see
            // the reminder row go away.
            if (fragment.listItems.get(i).type == type) return list.findViewHolderForAdapterPosition(i).itemView;
        }
        return null;
    }

    View reminderRow(int index) {
        // getChildAt returns null past the last child, so reminderRow(1) being null means exactly
        // one reminder is shown; it throws if the reminder row itself is absent.
        return ((ViewGroup) row(4).findViewById(R.id.container)).getChildAt(index);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and meta state is 0; the event goes
        // straight to the flip view, bypassing the host's dispatch.
        flip().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tapDay(int day) {
        // The day's cell index in a 7-column grid whose first row starts at firstWeekday; if
        // firstWeekday were 3, day 20 would be index 22, i.e. column 1 of row 3.
        int index = page(1).firstWeekday + day - 1;
        float x = (index % 7 + 0.5f) * page(1).getWidth() / 7f;
        // Adding 0.5 aims at the centre of the cell: for index 22, x is 1.5 cell widths and y is
        // 3.5 row heights.
        float y = (index / 7 + 0.5f) * page(1).rowHeight;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Lets the click and the selection it posts run before the caller reads calls.
        idle();
    }

    /** Drags the month page sideways, then draws frames until the page has settled. */
    void swipe(boolean toNext) {
        // A drag toward the left (300 to 40) turns to the next month and the reverse to the
        // previous one; y = 60 stays inside the first row.
        float from = toNext ? 300 : 40, to = toNext ? 40 : 300;
        touch(MotionEvent.ACTION_DOWN, from, 60);
        touch(MotionEvent.ACTION_MOVE, (from + to) / 2, 60);
        touch(MotionEvent.ACTION_MOVE, to, 60);
        touch(MotionEvent.ACTION_UP, to, 60);
        View decor = host.getWindow().getDecorView();
        // The decor view is drawn into an offscreen bitmap because the page only moves on as
        // frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // The first round always runs, even before needsSnap is raised; the loop then stops once
        // needsSnap clears, or after 30 rounds, i.e. 600 ms of looper time.
        for (int i = 0; i < 30 && (i == 0 || flip().needsSnap); i++) {
            idle();
            decor.draw(canvas);
        }
    }

    @Test
    public void bannerShowsTodayAndDailyShowAndDoubleTapPicksAndCropsAPicture() throws Exception {
        // Set before show() so the banner reads the title from prefs when it first binds.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setTfplanDailyShow("{\"title\":\"好记性不如烂笔头\"}");
        show();
        View banner = row(2);
        LocalDate now = LocalDate.now();
        // solarToLunar's result holds the lunar month at index 1, the day at index 2 and the leap
        // flag at index 6.
        long[] lunar = LunarCalendar.getInstance().solarToLunar(now.getYear(), now.getMonthValue(), now.getDayOfMonth());
        assertEquals(now.format(DateTimeFormatter.ofPattern("dd")), text(banner, R.id.date_text));
        // The month and day name arrays start at the first month and day, hence the -1 on each
        // index.
        assertEquals((lunar[6] == 1 ? "闰" : "") + LunarCalendar.lunarMonthNames[(int) lunar[1] - 1]
                + LunarCalendar.lunarDayNames[(int) lunar[2] - 1], text(banner, R.id.lunar_text));
        assertEquals("好记性不如烂笔头", text(banner, R.id.title_text));
        assertEquals(216, banner.getHeight());

        // One tap does nothing; a second one at once picks a picture, which goes to the cropper.
        View picture = banner.findViewById(R.id.action_image);
        picture.performClick();
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        picture.performClick();
        // The second click follows at once, inside the double-tap window, so only now is the
        // picker started for a result.
        IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SelectPicsActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1, pick.intent.getIntExtra("selectNums", 0));
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg");
        // The picker returns a list of JSON strings, each carrying a "path"; a single one is sent
        // because selectNums was 1.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pictures",
                new ArrayList<>(Arrays.asList("{\"path\":\"" + picked.getPath() + "\"}"))));
        IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The picked file is handed to the cropper as a content URI under the app's file provider
        // authority, with a 10 by 6 aspect.
        assertEquals("cn.teldeza.water.fileProvider", crop.intent.getData().getAuthority());
        assertEquals(Arrays.asList(10, 6), Arrays.asList(crop.intent.getIntExtra("aspectX", 0), crop.intent.getIntExtra("aspectY", 0)));
        File output = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        // The output file name embeds fragment.lastClickTime, so the test reads that field to
        // predict it.
        assertEquals("daypicture_" + fragment.lastClickTime + ".jpg", output.getName());

        // The cropper writes its output, which the banner then shows.
        output.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(output)) {
            // A 40×24 image is written so the wait below can tell the cropped file apart from any
            // default picture.
            Bitmap.createBitmap(40, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        ImageView image = banner.findViewById(R.id.head_date_image);
        Wait.untilAsTimePasses(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40);
    }

    @Test
    public void monthPagerMarksDaysTapSelectsAndSwipeTurnsTheMonth() throws Exception {
        // A solar (lunar:0) reminder on 20 October 2025 at 09:30.
        remind(1, "交房租", "{type:0,y:2025,m:10,d:20,h:9,mt:30,lunar:0,cycle:0}");
        show();
        // Showing the tab reports today once; LocalDate.toString with "-0" removed matches the
        // callback format, e.g. 2025-03-05 becomes "2025-3-5".
        assertEquals(Arrays.asList(LocalDate.now().toString().replace("-0", "-") + " today"), calls);

        select(2025, 10, 1);
        ArrayList<DayCell> days = page(1).getData();
        // getData() is indexed by day − 1, so index 0 is 1 October and index 10 is 11 October.
        assertEquals(Arrays.asList("国庆节", 1, "二十", 2), Arrays.asList(days.get(0).label, days.get(0).restType, days.get(10).label, days.get(10).restType));
        // Index 19 is 20 October, the seeded reminder's day.
        assertEquals("交房租", days.get(19).events.get(0).label);
        // Five rows of 52 dp under the week title and above the padding.
        assertEquals(5 * 52 + 18 + 8, row(1).getHeight());

        // Tapping the 20th reports the date and brings in the reminder row for that day.
        tapDay(20);
        assertEquals("2025-10-20", last());
        Wait.untilAsTimePasses(() -> row(4) != null);
        // h:9 and mt:30 are shown zero-padded as "09:30" in front of the title.
        assertEquals("09:30 交房租", text(reminderRow(0), R.id.time) + " " + text(reminderRow(0), R.id.title0));
        reminderRow(0).performClick();
        assertEquals("note 1", last());

        // Turning forward selects the 1st of the new month, which has no reminder, so the reminder
        // row goes and the next page (December) holds 31 days.
        swipe(true);
        awaitSelected(2025, 11, 1);
        assertEquals("2025-11-1", last());
        Wait.untilAsTimePasses(() -> row(4) == null && page(2).getData().size() == 31);
        // Two swipes back from November land on 1 September, whose neighbour pages are August and
        // October.
        swipe(false);
        swipe(false);
        awaitSelected(2025, 9, 1);
        assertEquals(30, page(1).getData().size());
        Wait.untilAsTimePasses(() -> page(0).month == 8 && page(2).month == 10);
    }

    @Test
    public void dayDetailShowsLunarGanzhiDistanceRemindersAndOpensFestivals() throws Exception {
        // A lunar (lunar:1) reminder on the 15th of the 8th lunar month, which in 2025 falls on 6
        // October, the day selected below.
        remind(2, "赏月", "{type:0,y:2025,m:8,d:15,h:20,mt:0,lunar:1,cycle:0}");
        show();
        select(2025, 10, 6);
        Wait.untilAsTimePasses(() -> row(4) != null);
        View detail = row(5);
        Calendar day = Calendar.getInstance();
        // Calendar months are 0-based, so 9 is October; WEEK_OF_YEAR follows the default locale,
        // as the fragment's label is expected to.
        day.set(2025, 9, 6);
        assertEquals("第" + day.get(Calendar.WEEK_OF_YEAR) + "周 周一", text(detail, R.id.date_item_week));
        // Positive when 6 October 2025 lies before today and negative after it; the label carries
        // the number either way.
        long ago = ChronoUnit.DAYS.between(LocalDate.of(2025, 10, 6), LocalDate.now());
        assertEquals("天秤座 乙巳[蛇]年 乙酉月 戊申日 " + ago + "天前", text(detail, R.id.date_item_tip));
        assertEquals("中秋节 赏月", text(detail, R.id.date_item_first) + " " + text(detail, R.id.date_item_second));
        // The leap icon stays hidden for a day in an ordinary lunar month.
        assertEquals(View.GONE, detail.findViewById(R.id.icon_four).getVisibility());

        detail.findViewById(R.id.date_item_first).performClick();
        Intent festival = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), festival.getComponent().getClassName());
        // The festival URL is the configured base with the festival name appended.
        assertEquals(ApiUrls.festivalUrl + "中秋节", festival.getStringExtra("url"));
        reminderRow(0).performClick();
        assertEquals("note 2", last());

        // A leap month shows 闰; a late-December day in week 1 keeps its own distance.
        select(2025, 7, 25);
        // 25 July 2025 is in a leap lunar month, so the leap icon shows and icon_zero takes the
        // icon_rem_run drawable.
        assertEquals(View.VISIBLE, row(5).findViewById(R.id.icon_four).getVisibility());
        assertEquals(R.drawable.icon_rem_run, shadowOf(((ImageView) row(5).findViewById(R.id.icon_zero)).getDrawable()).getCreatedFromResId());
        select(2025, 12, 29);
        // The distance is counted from 29 December itself, not from any date derived from its week
        // number.
        long before = ChronoUnit.DAYS.between(LocalDate.of(2025, 12, 29), LocalDate.now());
        assertTrue(text(row(5), R.id.date_item_tip).endsWith(" " + before + "天前"));
    }

    @Test
    public void upcomingFestivalsShowTheSoonestWithDaysToGo() throws Exception {
        show();
        View grid = row(3);
        // Each festival cell has a container, a date note and a days-to-go value.
        int[][] ids = {{R.id.item0, R.id.lunar0, R.id.value0}, {R.id.item1, R.id.lunar1, R.id.value1},
                {R.id.item2, R.id.lunar2, R.id.value2}, {R.id.item3, R.id.lunar3, R.id.value3},
                {R.id.item4, R.id.lunar4, R.id.value4}, {R.id.item5, R.id.lunar5, R.id.value5}};
        List<String> months = Arrays.asList(LunarCalendar.lunarMonthNames), days = Arrays.asList(LunarCalendar.lunarDayNames);
        // Starting at −1 lets the first cell pass the ordering check whatever its distance.
        long last = -1;
        for (int[] cell : ids) {
            // The grid may show fewer than six festivals; the first hidden cell ends the walk.
            if (grid.findViewById(cell[0]).getVisibility() != View.VISIBLE) break;
            // Solar dates read 2027年01月01日, lunar ones 2026年腊月初八.
            String note = text(grid, cell[1]);
            LocalDate date;
            if (note.endsWith("日")) {
                date = LocalDate.parse(note, DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
            } else {
                // The year is the first four characters, the month name the next two after 年 and
                // the day name the rest; indexOf + 1 turns each name into its 1-based number, and
                // the leap flag is false.
                long[] s = LunarCalendar.getInstance().lunarToSolar(Integer.parseInt(note.substring(0, 4)),
                        months.indexOf(note.substring(5, 7)) + 1, days.indexOf(note.substring(7)) + 1, false);
                date = LocalDate.of((int) s[0], (int) s[1], (int) s[2]);
            }
            long toGo = ChronoUnit.DAYS.between(LocalDate.now(), date);
            // Zero days is shown as 今天, any other count as the bare number; the note is the
            // failure message.
            assertEquals(note, toGo == 0 ? "今天" : String.valueOf(toGo), text(grid, cell[2]));
            // Cells must be ordered soonest first, with equal distances allowed.
            assertTrue(toGo >= last);
            last = toGo;
        }
        grid.findViewById(R.id.item0).performClick();
        // The first cell opens the festival page named by its own title.
        assertEquals(ApiUrls.festivalUrl + text(grid, R.id.title0), shadowOf(host).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aViewMadeAgainHasEachRowOnceAndARefilledGridShowsEveryDay() throws Exception {
        show();
        // Detaching and reattaching destroys and recreates the fragment's view, so the list is
        // built a second time.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // Lets the reloads started by the new view finish before listItems is read.
        Tasks.await();
        List<Integer> types = new ArrayList<>();
        for (ScheduleItem item : fragment.listItems) types.add(item.type);
        // Each row type appears once, with no duplicates from the second build and no reminder row
        // because none was seeded.
        assertEquals(Arrays.asList(2, 1, 5, 3), types);

        // The festival grid bound with one day, then with six, shows all six.
        ArrayList<DayInfo> days = new ArrayList<>();
        for (int i = 0; i < 6; i++) days.add(new DayInfo());
        for (int count : new int[]{1, 6}) {
            // Index 3 is the festival row in the order checked above; binding six days after one
            // proves cells hidden for the short list become visible again.
            fragment.listItems.get(3).data = new ArrayList<>(days.subList(0, count));
            fragment.monthAdapter.notifyDataSetChanged();
            idle();
        }
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.item5).getVisibility());
    }

    @Test
    public void datePickerResultSelectsTheDay() throws Exception {
        show();
        // The picker is started for a result and is given the current year to open at.
        fragment.openDatePicker();
        IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SelectDateActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(LocalDate.now().getYear(), picker.intent.getIntExtra("year", 0));
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("year", 2024).putExtra("month", 2).putExtra("date", 29));
        awaitSelected(2024, 2, 29);
        assertEquals("2024-2-29", last());
        // The centre page marks the picked day as selected, not only the fragment's fields.
        assertEquals(29, page(1).selectedDay);
    }

    @Test
    public void tabFollowsReminderChangesAtOnceOrOnResume() throws Exception {
        show();
        LocalDate now = LocalDate.now();
        // The reminder JSON for today at 08:00, left open so each use appends its own cycle value.
        String today = "{type:0,y:" + now.getYear() + ",m:" + now.getMonthValue() + ",d:" + now.getDayOfMonth() + ",h:8,mt:0,lunar:0,cycle:";
        remind(3, "今天的事", today + "0}");
        // No call is made after saving: the open tab is expected to notice the change itself and
        // refresh both the reminder row and today's cell.
        Wait.untilAsTimePasses(() -> row(4) != null && page(1).getData().get(now.getDayOfMonth() - 1).events != null);
        assertEquals("08:00", text(reminderRow(0), R.id.time));

        controller.pause();
        // While paused, a second reminder is saved; the real sleep and an idle give any refresh
        // the chance to run, and the list still shows one reminder.
        remind(4, "每周", today + "2}");
        Thread.sleep(300);
        idle();
        assertNull(reminderRow(1));
        // Resuming makes the tab reload, after which the second reminder appears.
        controller.resume();
        Wait.untilAsTimePasses(() -> reminderRow(1) != null);
    }
}
