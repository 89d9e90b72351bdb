/*
 * Robolectric checks of the folder chooser. Each test saves a folder into the store, builds the
 * activity and waits for that folder's row to appear in its FolderFragment, then acts on the row.
 * A plain click must finish the activity with RESULT_OK and the folder's id and name as extras. A
 * long press must only add the fragment tagged "menu" and leave the activity running.
 */
package cn.teldeza.water.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.folder.ui.FolderFragment;
import app.folder.ui.FolderFragmentTest;
import app.notebook.db.NoteStore;
import cn.teldeza.water.R;
import testsupport.Singletons;
import testsupport.Touch;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class FolderActivitiesTest {
    private NoteStore store;

    @Before
    public void setUp() {
        // The reset runs before getInstance, so for every test the store is fetched after the
        // reset.
        Singletons.reset();
        store = NoteStore.getInstance(RuntimeEnvironment.getApplication());
    }

    private SelectFolderActivity chooser() {
        SelectFolderActivity activity = Robolectric.buildActivity(SelectFolderActivity.class).setup().get();
        FolderFragment fragment = (FolderFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.select_folder_fragment_container);
        // Polls until a row titled 工作 exists, so callers must save that folder before calling
        // chooser.
        Wait.untilAsTimePasses(() -> FolderFragmentTest.row(fragment, "工作") != null);
        return activity;
    }

    private static FolderFragment fragmentOf(SelectFolderActivity activity) {
        // Reads the fragment through the activity's fragmentRef field, not by container id as
        // chooser does.
        return activity.fragmentRef.get();
    }

    @Test
    public void chooserReturnsTheTappedFolder() {
        long work = store.saveFolder(-1, "工作");
        SelectFolderActivity activity = chooser();
        FolderFragmentTest.row(fragmentOf(activity), "工作").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(work, result.getLongExtra("folderId", -1));
        assertEquals("工作", result.getStringExtra("folderName"));
    }

    @Test
    public void longPressInTheChooserOnlyOpensTheMenu() {
        store.saveFolder(-1, "工作");
        SelectFolderActivity activity = chooser();
        View row = FolderFragmentTest.row(fragmentOf(activity), "工作");
        Touch.longPress(row);
        // findFragmentByTag returns null when no menu was added, so that case fails here with a
        // NullPointerException rather than an assertion error.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("menu").isAdded());
        assertFalse(activity.isFinishing());
    }
}
