/*
 * Tests the notes list that OneFolderActivity shows when started without a folder, so it covers
 * all notes. Each test resets the singletons and the static Flags, seeds notes through NoteStore,
 * starts the activity and waits until the fragment's first page has loaded. Rows are reached by
 * measuring and laying out the RecyclerView by hand; the tests check paging, pull to refresh,
 * search and details navigation, delete from the long-press menu, reloads on resume, and the
 * reactions to SynResult and NoteId events, including whether the sync service is started.
 */
package app.feed.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.Flags;
import app.core.OptionListFragment;
import app.folder.model.NoteId;
import app.folder.model.SynResult;
import app.notebook.db.NoteStore;
import cn.teldeza.water.R;
import cn.teldeza.water.details.NoteDetailsActivity;
import cn.teldeza.water.folder.OneFolderActivity;
import cn.teldeza.water.search.SearchActivity;
import cn.teldeza.water.service.SynService;
import testsupport.Singletons;
import testsupport.Touch;
import testsupport.Wait;

/** The notes list, hosted by OneFolderActivity without a folder (all notes). */
@RunWith(RobolectricTestRunner.class)
public class NoteListFragmentTest {
    /**
     * A fixed base time keeps the seeded notes' order independent of the clock.
     */
    private static final long BASE = 1700000000000L;
    private NoteStore store;
    private ActivityController<OneFolderActivity> controller;
    private NoteListFragment fragment;

    @Before
    public void setUp() {
        Singletons.reset();
        // Flags are static, so they are reset here or a value set by one test would leak into the
        // next.
        Flags.refreshAllNotes = false;
        Flags.countChanged = false;
        store = NoteStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private long note(String title, long dateAdd) {
        // Notes go to folder 0 with the text "<title> text" and no pictures or items.
        return store.saveNote(-1, 0, title, title + " text", "[]", "{\"items\":[]}", dateAdd);
    }

    /** Seeds n notes n0..n(n-1), newest last, opens the list and waits for the first page. */
    private void open(int n) {
        for (int i = 0; i < n; i++) {
            // Notes are one second apart, so n(n−1) is newest and heads the list.
            note("n" + i, BASE + i * 1000);
        }
        controller = Robolectric.buildActivity(OneFolderActivity.class).setup();
        fragment = (NoteListFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.folder_fragment_container);
        Wait.until(() -> fragment.adapter != null && !fragment.loading);
    }

    private View row(int position) {
        // The list is sized to 480×4000 px and laid out by hand so the wanted row has a view
        // holder before it is looked up.
        fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        fragment.recyclerView.layout(0, 0, 480, 4000);
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private String nextService() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Returns null when no further service was started.
        return service == null ? null : service.getComponent().getClassName();
    }

    @Test
    public void listShowsNewestFirstAndLoadsMoreAtTheBottom() {
        open(25);
        // The first page holds 20 notes, n24 down to n5.
        assertEquals(20, fragment.notes.size());
        assertEquals("n24", fragment.notes.get(0).title);
        assertEquals("n5", fragment.notes.get(19).title);
        // header + 20 notes + the "load more" footer
        assertEquals(22, fragment.adapter.getItemCount());

        // Scrolling to the footer at position 21 makes the list load its next page; the idle runs
        // the smooth scroll.
        fragment.recyclerView.smoothScrollToPosition(21);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // the other 5 and the welcome note; a short page drops the footer
        Wait.until(() -> fragment.notes.size() == 26 && !fragment.loading);
        assertEquals("n4", fragment.notes.get(20).title);
        // 26 notes plus the header give 27 items, with no footer once a page comes back short.
        assertEquals(27, fragment.adapter.getItemCount());
    }

    @Test
    public void pullToRefreshReloadsAndStartsSync() {
        open(3);
        // A note newer than all the others, saved after the list loaded, so only a reload puts it
        // first.
        note("fresh", BASE + 99000);
        Touch.pull(fragment.refreshLayout);
        Wait.until(() -> "fresh".equals(fragment.notes.get(0).title));
        assertEquals(SynService.class.getName(), nextService());
    }

    @Test
    public void headerOpensSearchAndNoteOpensDetailsWhoseResultRereadsIt() {
        open(2);
        OneFolderActivity activity = controller.get();
        // Position 0 is the header, which opens search; position 1 is the newest note.
        row(0).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        row(1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteDetailsActivity.class.getName(), details.getComponent().getClassName());
        long id = details.getLongExtra("noteId", -1);
        assertEquals(fragment.notes.get(0).id, id);

        // The note is changed in the store before the details result arrives, so the reread picks
        // up the new title.
        store.saveNote(id, 0, "changed", "", "[]", "{\"items\":[]}", 0);
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("noteId", id));
        Wait.until(() -> "changed".equals(fragment.notes.get(0).title));
    }

    @Test
    public void longPressOffersDeleteAndDeletesAfterConfirm() {
        open(2);
        OneFolderActivity activity = controller.get();
        long id = fragment.notes.get(0).id;
        View row = row(1);
        Touch.longPress(row);
        // the long press is consumed: no details screen opens with the menu
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The long press shows the options as a fragment tagged "menu"; its first child is the
        // delete option.
        OptionListFragment menu = (OptionListFragment) activity.getSupportFragmentManager().findFragmentByTag("menu");
        ((ViewGroup) menu.getView()).getChildAt(0).performClick();
        // Runs the click so the confirm dialog is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // open(2) shows the two seeded notes plus the welcome note, so one deletion leaves two,
        // and the count flag is raised.
        Wait.until(() -> fragment.notes.size() == 2 && Flags.countChanged);
        Cursor c = store.queryNote(id);
        assertFalse(c.moveToFirst());
        c.close();
        assertEquals(SynService.class.getName(), nextService());
    }

    @Test
    public void reloadsOnResumeOnlyWhenFlagged() {
        open(2);
        note("fresh", BASE + 99000);
        // Without the flag, a pause and resume keep the old list, so n1 is still first.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("n1", fragment.notes.get(0).title);

        Flags.refreshAllNotes = true;
        controller.pause().resume();
        // With the flag set, resuming reloads the list and then clears the flag.
        Wait.until(() -> "fresh".equals(fragment.notes.get(0).title) && !fragment.loading);
        assertFalse(Flags.refreshAllNotes);
    }

    @Test
    public void syncResultReloadsAndLinkEventRereadsTheNote() {
        open(2);
        note("fresh", BASE + 99000);
        // A SynResult whose second value is 0 leaves the list as it is; the one sent next, with 1,
        // reloads it.
        EventBus.getDefault().post(new SynResult(0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("n1", fragment.notes.get(0).title);
        EventBus.getDefault().post(new SynResult(0, 1));
        Wait.until(() -> "fresh".equals(fragment.notes.get(0).title) && !fragment.loading);

        long id = fragment.notes.get(1).id;
        store.saveNote(id, 0, "article", "", "[\"/a.jpg\"]", "{\"items\":[]}", 0);
        // The NoteId event rereads just that note, so its new title and its one picture show at
        // the same position.
        EventBus.getDefault().post(new NoteId(id));
        Wait.until(() -> "article".equals(fragment.notes.get(1).title));
        assertEquals(1, fragment.notes.get(1).pictures.length());
        assertEquals(SynService.class.getName(), nextService());
    }
}
