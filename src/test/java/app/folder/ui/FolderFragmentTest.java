/*
 * Drives the folders tab of MainActivity under Robolectric, against a local NoteStore and a stub
 * server. Each test seeds folders or notes straight into the store, then start() opens the third
 * tab and waits for the list. The test then acts through taps, long-press menus, dialogs,
 * lifecycle calls or EventBus posts, and reads the result back from laid-out rows, started intents
 * and the store. The list reloads away from the main thread, so every check on it waits with
 * Wait.untilAsTimePasses rather than asserting at once. syncStarted() drains the recorded service
 * starts, so each call reports only SynService starts made since the previous call.
 */
package app.folder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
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
import app.folder.model.SynResult;
import app.notebook.db.NoteStore;
import cn.teldeza.water.MainActivity;
import cn.teldeza.water.R;
import cn.teldeza.water.folder.OneFolderActivity;
import cn.teldeza.water.service.SynService;
import testsupport.Singletons;
import testsupport.StubServer;
import testsupport.Touch;
import testsupport.Wait;

/** The folders tab: FolderFragment as MainActivity shows it on its third tab. */
@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {
    private NoteStore store;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private FolderFragment fragment;

    @Before
    public void setUp() {
        // Cleared before each test so the store, flags and other shared instances start fresh and
        // no state leaks between tests.
        Singletons.reset();
        StubServer.start();
        store = NoteStore.getInstance(RuntimeEnvironment.getApplication());
    }

    public static void idle() {
        // Runs main-looper tasks due within 50 ms of Robolectric's clock, which lets posted UI
        // work such as clicks, dialogs and fragment transactions complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so the tab bar exists
        // before the third tab is clicked.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        activity.findViewById(R.id.tab_3).performClick();
        idle();
        fragment = activity.thirdFragmentRef.get();
        // More than two items means the loaded folders have arrived, not just the first fixed
        // rows, so the tests can look up seeded folders.
        Wait.untilAsTimePasses(() -> fragment.adapter != null && fragment.adapter.getItemCount() > 2);
    }

    /** The row showing the folder with this name, or null. */
    public static View row(FolderFragment fragment, String name) {
        RecyclerView rv = fragment.recyclerView;
        // Robolectric gives the list no real window, so it is measured and laid out at a fixed
        // 480×2000 to create child views. Only children that fit in that area are searched, so a
        // row further down returns null even if its folder exists.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder h = rv.getChildViewHolder(rv.getChildAt(i));
            if (h instanceof FolderAdapter.FolderViewHolder
                    && name.equals(((FolderAdapter.FolderViewHolder) h).nameView.getText().toString())) {
                return h.itemView;
            }
        }
        return null;
    }

    static String count(FolderFragment fragment, String name) {
        View row = row(fragment, name);
        // An empty string means the row shows no count, which differs from null for a missing row.
        return row == null ? null
                : ((FolderAdapter.FolderViewHolder) fragment.recyclerView.getChildViewHolder(row))
                        .countView.getText().toString();
    }

    private long note(long folderId) {
        // An id of -1 makes saveNote insert a new note and return its id; the title, body and JSON
        // fields are fixed values that the count tests do not look at.
        return store.saveNote(-1, folderId, "t", "d", "[]", "{\"items\":[]}", System.currentTimeMillis());
    }

    private static int rows(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Whether SynService was started since the last look. */
    private static boolean syncStarted() {
        boolean started = false;
        Intent i;
        // The loop drains the whole queue of started services, so a later call sees none of these
        // intents; |= keeps true once any of them targets SynService.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            started |= SynService.class.getName().equals(i.getComponent().getClassName());
        }
        return started;
    }

    private static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void showsAllRowThenFoldersWithTheirCounts() {
        long work = store.saveFolder(-1, "工作");
        note(work);
        note(work);
        start();
        // Index 0 is the all-folders entry, taken from a string resource, and user folders follow
        // it.
        assertEquals(fragment.getString(R.string.folder_all_name), fragment.folders.get(0).folderName);
        assertEquals("工作", fragment.folders.get(1).folderName);
        Wait.untilAsTimePasses(() -> "2".equals(count(fragment, "工作")));
        // A folder the test gave no notes shows an empty count rather than "0".
        assertEquals("", count(fragment, "读书笔记"));
    }

    @Test
    public void pullingDownReloadsTheListAndStopsTheSpinner() {
        start();
        store.saveFolder(-1, "新来的");
        // What the layout does once its pull animation ends: spinner on, then its listener.
        fragment.refreshLayout.setRefreshing(true);
        Touch.pull(fragment.refreshLayout);
        // The list is rebuilt off the main thread: lay it out only once the spinner has stopped.
        Wait.untilAsTimePasses(() -> !fragment.refreshLayout.isRefreshing() && row(fragment, "新来的") != null);
    }

    @Test
    public void addRowCreatesAFolderUnderTheNextFreeNameAndRefusesAnEmptyOne() {
        store.saveFolder(-1, "新建文件夹1");
        store.saveFolder(-1, "新建文件夹3");
        start();
        // Called only for its layout side effect, so getChildAt(0) below returns a real child, the
        // row that opens the new-folder dialog.
        row(fragment, "新建文件夹1");
        fragment.recyclerView.getChildAt(0).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.folder_edit_et);
        // Suffixes 1 and 3 are taken, so the lowest free number is 2 and the dialog offers it.
        assertEquals("新建文件夹2", name.getText().toString());
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        Wait.untilAsTimePasses(() -> row(fragment, "新建文件夹2") != null);
        // Creating a folder starts SynService.
        assertTrue(syncStarted());
        int folders = rows(store.queryFolders());

        // The field from the first dialog is read again after this tap, so the same dialog and
        // EditText are shown again. With suffixes 1, 2 and 3 now taken, the lowest free number is
        // 4.
        fragment.recyclerView.getChildAt(0).performClick();
        idle();
        assertEquals("新建文件夹4", name.getText().toString());
        // A name of only spaces counts as empty: the folder count stays the same and no sync
        // starts.
        name.setText("   ");
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(folders, rows(store.queryFolders()));
        assertFalse(syncStarted());
    }

    @Test
    public void tapOpensTheFolderPage() {
        long work = store.saveFolder(-1, "工作");
        start();
        row(fragment, "工作").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneFolderActivity.class.getName(), started.getComponent().getClassName());
        // The folder page receives the folder's database id and its name as "folderId" and
        // "folderName".
        assertEquals(work, started.getLongExtra("folderId", -1));
        assertEquals("工作", started.getStringExtra("folderName"));
    }

    /** Long-presses the row and picks the menu entry at index option. */
    private void menu(String folder, int option) {
        // A long press opens an OptionListFragment under the tag "menu"; its root view's children
        // are the entries, and the tests use index 0 to rename and index 1 to delete.
        assertTrue(row(fragment, folder).performLongClick());
        idle();
        OptionListFragment menu = (OptionListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("menu");
        ((ViewGroup) menu.getView()).getChildAt(option).performClick();
        idle();
    }

    @Test
    public void renameFromTheMenuStoresAndShowsTheNewName() {
        long work = store.saveFolder(-1, "工作");
        start();
        menu("工作", 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.folder_edit_et);
        assertEquals("工作", name.getText().toString());
        name.setText("项目");
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        Wait.untilAsTimePasses(() -> row(fragment, "项目") != null);
        Cursor c = store.queryFolder(work);
        c.moveToFirst();
        assertEquals("项目", c.getString(c.getColumnIndex("title")));
        c.close();
    }

    @Test
    public void deleteAfterTheConfirmRemovesTheFolderAndItsNotes() {
        long work = store.saveFolder(-1, "工作");
        note(work);
        note(work);
        start();
        menu("工作", 1);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        clickButton(confirm, DialogInterface.BUTTON_POSITIVE);
        Wait.untilAsTimePasses(() -> row(fragment, "工作") == null);
        // After the confirm, both the folder row and the notes filed under it are gone from the
        // store, and a sync is started.
        assertEquals(0, rows(store.queryFolder(work)));
        assertEquals(0, rows(store.queryNotesInFolder(0, work)));
        assertTrue(syncStarted());
    }

    @Test
    public void countsFollowNotesAddedElsewhere() {
        long work = store.saveFolder(-1, "工作");
        start();
        note(work);
        // The flag marks counts as stale after a note was added elsewhere; pause then resume makes
        // the fragment reload the counts and clear the flag.
        Flags.countChanged = true;
        controller.pause().resume();
        Wait.untilAsTimePasses(() -> "1".equals(count(fragment, "工作")));
        assertFalse(Flags.countChanged);
    }

    @Test
    public void aSyncResultReloadsFoldersOrCounts() {
        long work = store.saveFolder(-1, "工作");
        long last = note(work);
        start();
        Wait.untilAsTimePasses(() -> "1".equals(count(fragment, "工作")));

        store.saveFolder(-1, "同步来的");
        // A SynResult with first argument 1 makes the fragment reload the folder list, so a folder
        // added to the store behind its back appears.
        EventBus.getDefault().post(new SynResult(1, 0));
        Wait.untilAsTimePasses(() -> row(fragment, "同步来的") != null);

        // The folder's last note goes: its count clears rather than keeping the old number.
        store.deleteNote(last);
        // SynResult(0, 1) leads to a count reload; once the last note is deleted, the row's count
        // clears to empty instead of keeping "1".
        EventBus.getDefault().post(new SynResult(0, 1));
        Wait.untilAsTimePasses(() -> "".equals(count(fragment, "工作")));
    }
}
