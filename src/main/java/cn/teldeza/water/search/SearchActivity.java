/*
 * Runs the note search screen: a text field whose edits go to a SearchTextWatcher and a
 * RecyclerView of results whose scrolling goes to a SearchScrollListener. Searching, deleting and
 * reloading a note each start a new thread running a task object that is given this activity.
 * Result state (results, lastDate, hasMore, searchLoading, the adapter and the action menu) is
 * kept in public fields, which static get/set helpers also expose for a given activity. onCreate
 * has to run initViews before any of this works, because the views are looked up there.
 */
package cn.teldeza.water.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.Flags;
import app.feed.adapter.ItemListAdapter;
import app.feed.adapter.Note;
import app.core.OptionListFragment;
import app.search.listener.NoteDeleteTask;
import app.search.listener.NoteMenuListener;
import app.search.listener.NoteRefreshTask;
import app.search.listener.SearchHandler;
import app.search.listener.SearchItemListener;
import app.search.listener.SearchLoadTask;
import app.search.listener.SearchScrollListener;
import app.search.listener.SearchTextWatcher;

import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SearchActivity extends YSBaseActivity {
    public final int msgRefresh = 1;
    public final int msgUpdate = 2;
    public final int msgAppend = 3;
    public final int msgSync = 4;

    public AppCompatEditText searchInput;
    public ItemListAdapter resultAdapter;
    public RecyclerView resultList;
    /**
     * These start at 0 and false, so a new activity begins with no paging position and no load in
     * progress.
     */
    public long lastDate = 0;
    public boolean hasMore = false;
    public boolean searchLoading = false;

    public ArrayList<Note> results = new ArrayList<>();

    /**
     * The pattern gives two-digit month and day and a 24-hour hour and minute, with no year, in
     * the default locale.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    public OptionListFragment actionMenu;
    /**
     * These three objects are built during construction, before onCreate, so each one receives the
     * activity before any of its views exist.
     */
    public OptionListFragment.OptionSelectListener menuListener = new NoteMenuListener(this);

    public ItemListAdapter.ItemListener resultListener = new SearchItemListener(this);

    public Handler uiHandler = new SearchHandler(this);

    /**
     * Each static setter returns the value it just assigned, the same value the assignment
     * expression yields, so a caller can use it inline.
     */
    public static long setLastDate(SearchActivity activity, long value) {
        return activity.lastDate = value;
    }

    public static AppCompatEditText getSearchInput(SearchActivity activity) {
        return activity.searchInput;
    }

    public static ItemListAdapter setResultAdapter(SearchActivity activity, ItemListAdapter value) {
        return activity.resultAdapter = value;
    }

    public static OptionListFragment setActionMenu(SearchActivity activity, OptionListFragment value) {
        return activity.actionMenu = value;
    }

    /**
     * These static forwarders let code outside the class start a search or a delete on a given
     * activity.
     */
    public static void searchNotesFor(SearchActivity activity, String keyword, long timestamp) {
        activity.searchNotes(keyword, timestamp);
    }

    public static boolean setHasMore(SearchActivity activity, boolean value) {
        return activity.hasMore = value;
    }

    public static ArrayList<Note> getResults(SearchActivity activity) {
        return activity.results;
    }

    public static void deleteNoteFor(SearchActivity activity, long id) {
        activity.deleteNote(id);
    }

    public static boolean setSearchLoading(SearchActivity activity, boolean value) {
        return activity.searchLoading = value;
    }

    public static SimpleDateFormat getDateFormat(SearchActivity activity) {
        return activity.dateFormat;
    }

    public static OptionListFragment.OptionSelectListener getMenuListener(SearchActivity activity) {
        return activity.menuListener;
    }

    public static RecyclerView getResultList(SearchActivity activity) {
        return activity.resultList;
    }

    public static OptionListFragment getActionMenu(SearchActivity activity) {
        return activity.actionMenu;
    }

    public static long getLastDate(SearchActivity activity) {
        return activity.lastDate;
    }

    public static boolean getHasMore(SearchActivity activity) {
        return activity.hasMore;
    }

    public static boolean isSearchLoading(SearchActivity activity) {
        return activity.searchLoading;
    }

    public static ItemListAdapter getResultAdapter(SearchActivity activity) {
        return activity.resultAdapter;
    }

    public static ItemListAdapter.ItemListener getResultListener(SearchActivity activity) {
        return activity.resultListener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout has to be set before rootView can be found. initViews runs last because it
        // also depends on findViewById.
        setContentView(R.layout.activity_search);
        ViewGroup rootView = (ViewGroup) this.findViewById(R.id.rootView);
        this.setupContentGroup(rootView);
        this.initViews();
    }

    public final void initViews() {
        resultList = (RecyclerView) this.findViewById(R.id.search_result_list);
        searchInput = (AppCompatEditText) this.findViewById(R.id.search_input);
        // Without a layout manager a RecyclerView lays out no items, so this must be set before
        // any results arrive.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext());
        resultList.setLayoutManager(layoutManager);
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        resultList.addOnScrollListener(new SearchScrollListener(this));
        // The activity passes itself as the context used to reach the input method service.
        focusSearchInput(this);
    }

    /**
     * This does nothing until initViews has set searchInput. Both focusable flags are set before
     * requestFocus because a non-focusable view cannot take focus. SHOW_IMPLICIT asks for the
     * keyboard without forcing it.
     */
    public void focusSearchInput(Activity activity) {
        if (searchInput != null) {
            searchInput.setFocusable(true);
            searchInput.setFocusableInTouchMode(true);
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null when the window has no decor view yet. In that case there is
        // no window token, and nothing is hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Each call starts its own thread and returns at once. Nothing here waits for an earlier
     * search or cancels it. The keyword and timestamp go straight to the task.
     */
    public final void searchNotes(String keyword, long timestamp) {
        new Thread(new SearchLoadTask(this, timestamp, keyword)).start();
    }

    public final void deleteNote(long id) {
        new Thread(new NoteDeleteTask(this, id)).start();
    }

    /**
     * onActivityResult calls this with the note id that comes back from request code 1.
     */
    public final void refreshNote(long id) {
        new Thread(new NoteRefreshTask(this, id)).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. A missing "noteId" extra reads as -1 and is ignored.
        // Otherwise the note is reloaded and both global flags are raised.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            long id = data.getLongExtra("noteId", -1L);
            if (id != -1L) {
                refreshNote(id);
                Flags.refreshAllNotes = true;
                Flags.refreshFolderNotes = true;
            }
        }
    }


}
