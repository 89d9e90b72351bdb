/*
 * Drives MainActivity under Robolectric and checks its start, the privacy dialog, the bottom tabs,
 * the new-note buttons, the calendar title bar and incoming intents. Each test begins in setUp,
 * which resets the shared singletons and starts StubServer before taking AppPrefs, so the prefs a
 * test writes or reads are not left from an earlier test. start builds the activity through its
 * lifecycle and then drains the main looper; click does the same after a view click, so posted
 * work has run before the assertions. Started activities and services are read back from
 * Robolectric's shadows, and each getNext call consumes one entry.
 */
package cn.teldeza.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.calendar.CalendarFragment;
import app.config.AppSettings;
import app.core.AppPrefs;
import app.feed.adapter.NoteListFragment;
import cn.teldeza.water.details.NoteDetailsActivity;
import cn.teldeza.water.edit.EditNoteActivity;
import cn.teldeza.water.remind.SelectDateActivity;
import cn.teldeza.water.service.NoticeService;
import cn.teldeza.water.service.SynService;
import testsupport.Singletons;
import testsupport.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Taken after the reset in setUp; tests write the user uid through it before start and read
     * the agreement value after a click.
     */
    private AppPrefs prefs;

    @Before
    public void setUp() {
        // Comes before StubServer.start and AppPrefs.getInstance so that both see the reset state.
        Singletons.reset();
        StubServer.start();
        prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    private MainActivity start() {
        // setup drives create, start, post-create, resume and visible, so the layout and its views
        // exist when tests look them up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle runs the main-thread tasks that are due now, such as posted fragment transactions;
        // tasks posted with a delay stay queued, which is why one test advances the clock itself.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void click(MainActivity activity, int id) {
        // performClick runs the listener at once; the idle that follows lets anything the listener
        // posted run as well.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startFillsSettingsAndShowsTheNotesTab() {
        MainActivity activity = start();
        // The SDK level, channel string, cache dir and version name must already be copied into
        // the static AppSettings fields once start returns.
        assertEquals(35, AppSettings.sdkInt);
        assertEquals("tencent", AppSettings.channel);
        assertNotNull(AppSettings.cacheDir);
        assertEquals("1.0", AppSettings.versionName);
        // The first tab is selected at start: the content container holds a NoteListFragment, and
        // tab 1's title takes the google_blue colour.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof NoteListFragment);
        assertEquals(activity.getResources().getColor(R.color.google_blue),
                ((TextView) activity.findViewById(R.id.tab_title_1)).getCurrentTextColor());
    }

    @Test
    public void acceptingPrivacyStoresItAsksPermissionAndRunsTheDeferredStart() {
        MainActivity activity = start();
        // A fresh AppPrefs holds no agreement, so the privacy dialog is showing right after start.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.privacy_policy_dialog).getVisibility());
        click(activity, R.id.accept_btn);
        // Accepting writes 1 as the agreement value and hides the dialog.
        assertEquals(1, prefs.getAgreement());
        assertEquals(View.GONE, activity.findViewById(R.id.privacy_policy_dialog).getVisibility());
        // The same click asks for READ_PHONE_STATE, which is the first entry of the last
        // permission request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        // The NoticeService start is posted with a delay; idleFor moves the virtual clock on by
        // 600 ms and runs the tasks that fall due, which a plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NoticeService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void rejectingPrivacyCloses() {
        MainActivity activity = start();
        click(activity, R.id.reject_btn);
        // Rejecting finishes the activity, so isFinishing turns true.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabsSwitchWithoutRecreatingFragments() {
        MainActivity activity = start();
        // The activity holds its tab fragments through references; this one is kept so that the
        // end of the test can check that tab 1 gets the same instance back.
        NoteListFragment notes = activity.firstFragmentRef.get();
        click(activity, R.id.tab_2);
        CalendarFragment calendar = activity.secondFragmentRef.get();
        assertTrue(calendar.isVisible());
        // Switching hides the previous fragment and does not remove it.
        assertTrue(notes.isHidden());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_img_2_selected).getVisibility());
        click(activity, R.id.tab_3);
        click(activity, R.id.tab_4);
        assertTrue(activity.fourthFragmentRef.get().isVisible());
        click(activity, R.id.tab_1);
        // assertSame shows that tab 1 was not recreated: showing and hiding kept the same
        // NoteListFragment across three switches.
        assertSame(notes, activity.firstFragmentRef.get());
        assertFalse(notes.isHidden());
        assertTrue(calendar.isHidden());
    }

    @Test
    public void newNoteButtonsOpenTheEditor() {
        MainActivity activity = start();
        click(activity, R.id.fragment_notelist_newnote);
        assertEquals(EditNoteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumed the first button's start, so this reads the start made
        // by the scratch button.
        click(activity, R.id.fragment_notelist_newnote_scratch);
        assertEquals(EditNoteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void titleBarDrivesTheCalendarAndAReminderOpensItsNote() {
        MainActivity activity = start();
        click(activity, R.id.tab_2);
        // On the calendar tab, a click on the title opens SelectDateActivity.
        click(activity, R.id.tab_title);
        assertEquals(SelectDateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The listener is called directly rather than through a result from SelectDateActivity;
        // the month 5 passed in appears unchanged in the title, and img turns visible.
        activity.fragmentListener.onDateSelected(2030, 5, 6, false);
        assertEquals("2030年5月", activity.title.getText().toString());
        assertEquals(View.VISIBLE, activity.img.getVisibility());

        // onNoteSelected opens NoteDetailsActivity with the id in the noteId extra; the default of
        // -1 tells a missing extra apart from a real id.
        activity.fragmentListener.onNoteSelected(42L);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(42L, details.getLongExtra("noteId", -1));
    }

    @Test
    public void loggedInStartSyncsAndADeepLinkOpensTheNote() {
        // The uid is set before start so that the activity starts as a logged-in user.
        prefs.setUserUid("u1");
        MainActivity activity = start();
        // With a uid set, the first service started during start is SynService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SynService.class.getName(), service.getComponent().getClassName());

        // The deep link arrives in the jump_action extra; its id query parameter, 7, becomes the
        // noteId extra of NoteDetailsActivity.
        activity.onNewIntent(new Intent().putExtra("jump_action", "diandinote://details?id=7"));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(7L, details.getLongExtra("noteId", -1));
    }
}
