/*
 * Drives SearchActivity under Robolectric against a NoteStore seeded with 26 notes. setUp saves 25
 * "apple N" notes and one "banana" note whose text contains "apple", then builds the activity.
 * Each test types into searchInput and then waits for the results to fill, because the assertions
 * only hold once a search has finished. list() lays out the result RecyclerView so that its view
 * holders exist for clicking and scrolling.
 */
package cn.teldeza.water.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.OptionListFragment;
import app.notebook.db.NoteStore;
import cn.teldeza.water.details.NoteDetailsActivity;
import testsupport.Singletons;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    NoteStore store;
    SearchActivity a;

    @Before
    public void setUp() {
        // Clears shared instances so NoteStore.getInstance returns a fresh store, not one still
        // holding the previous test's notes.
        Singletons.reset();
        store = NoteStore.getInstance(RuntimeEnvironment.getApplication());
        // Even-numbered notes get the text "pie", so 12 of the 25 (2, 4, …, 24) match "pie". The
        // last argument, i * 1000, orders the results, so "apple 25" (25000) comes before "apple
        // 1" (1000).
        for (int i = 1; i <= 25; i++) {
            store.saveNote(-1, 0, "apple " + i, i % 2 == 0 ? "pie" : "", "[]", "{\"items\":[]}", i * 1000L);
        }
        // Matches "apple" only through its text, and its value of 100000 is the largest, so the
        // test expects it as the first result.
        store.saveNote(-1, 0, "banana", "apple in the text", "[]", "{\"items\":[]}", 100000L);
        a = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    RecyclerView list() {
        // Measures and lays out the list at 480x800 so that view holders are bound for the
        // positions that the tests click or scroll to.
        RecyclerView list = a.findViewById(cn.teldeza.water.R.id.search_result_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void typingSearchesTitleAndTextTwentyAtATimeThenMoreOnScroll() throws Exception {
        a.searchInput.setText("apple");
        // 26 notes match "apple", but only the first page of 20 is loaded.
        Wait.until(() -> a.resultAdapter != null && a.results.size() == 20);
        assertEquals("banana", a.results.get(0).title);
        assertEquals("apple 25", a.results.get(1).title);
        // Twenty rows plus one footer row make 21 items.
        assertEquals(21, a.resultAdapter.getItemCount()); // with the "more" footer

        RecyclerView list = list();
        // Scrolling to position 20, the footer, loads the next page. The remaining 6 notes bring
        // the total to 26, hasMore becomes false and the footer goes, so the item count equals the
        // row count.
        list.smoothScrollToPosition(20);
        Wait.until(() -> a.results.size() == 26);
        // "apple 1" has the smallest value, so it is last.
        assertEquals("apple 1", a.results.get(25).title);
        assertFalse(a.hasMore);
        assertEquals(26, a.resultAdapter.getItemCount());

        a.searchInput.setText("pie");
        Wait.until(() -> a.results.size() == 12);
        // A blank query empties the results at once, so this assertion needs no wait.
        a.searchInput.setText(" ");
        assertEquals(0, a.results.size());
    }

    @Test
    public void tapOpensDetailsAndLongPressDeletesAfterConfirm() throws Exception {
        a.searchInput.setText("banana");
        Wait.until(() -> a.resultAdapter != null && a.results.size() == 1);
        long id = a.results.get(0).id;
        RecyclerView list = list();
        // A tap opens NoteDetailsActivity for a result and passes the note's id as the "noteId"
        // extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(NoteDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(id, details.getLongExtra("noteId", -1));

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The long press shows an option list in a fragment tagged "menu". Idling the main looper
        // lets that fragment appear before it is looked up and its first entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        OptionListFragment menu = (OptionListFragment) a.getSupportFragmentManager().findFragmentByTag("menu");
        ((ViewGroup) menu.getView()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming in the dialog deletes the note, which empties the result list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> a.results.isEmpty());
        // A zero-row cursor shows the note is gone from the database as well as from the list.
        Cursor c = store.queryNote(id);
        assertEquals(0, c.getCount());
        c.close();
    }
}
