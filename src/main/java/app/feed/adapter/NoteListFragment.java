/*
 * Shows notes in a RecyclerView, loaded page by page, either all of them when folderId is -1 or
 * one folder's. Loads, refreshes and deletes run on worker threads (NoteLoader, NoteRefresher,
 * NoteDeleter) that post results to handler, so the notes list and adapter change inside
 * UiHandler. lastDate, hasMore and loading carry paging state between loadNotes, the scroll
 * listener and the loader. Shared Flags mark a list for reload while it is not visible; onResume,
 * sync events and activity results set or consume them. Listener classes reach fields through the
 * static accessors.
 */
package app.feed.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.base.ui.BaseFragment;
import app.core.Flags;
import app.core.OptionListFragment;
import app.folder.model.NoteId;
import app.folder.model.SynResult;
import cn.teldeza.water.R;
import cn.teldeza.water.edit.EditNoteActivity;
import cn.teldeza.water.service.SynService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteListFragment extends BaseFragment {
    /**
     * Date of the last loaded note, used as the paging start; 0 means load from the top, and
     * NoteLoader posts code 1 (replace) for any value below 1.
     */
    public long lastDate;
    /**
     * hasMore tells whether the last page was full; loading is set by loadNotes and cleared by
     * NoteLoader to keep one load at a time.
     */
    public boolean hasMore = false, loading = false;
    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    /**
     * Filled and trimmed by the handler with what worker threads post, read by the adapter.
     */
    public ArrayList<Note> notes = new ArrayList<>();
    public ItemListAdapter adapter;
    /**
     * Formats each note's dateAdd as month-day hour:minute for dateText; used from worker threads.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    public OptionListFragment actionMenu;
    /**
     * -1 shows all notes; a value of 0 or more limits loads to that folder.
     */
    public long folderId = -1L;
    public ItemListAdapter.ItemListener itemListener = new NoteListActions(this);
    public OptionListFragment.OptionSelectListener menuListener = new MenuActionListener(this);
    public Handler handler = new UiHandler(this);

    // message codes handled by UiHandler
    public final int msgRefresh = 1;
    public final int msgUpdate = 2;
    public final int msgAppend = 3;
    public final int msgSync = 4;

    /**
     * Clears the all-notes reload flag, since this list does its own first load.
     */
    public NoteListFragment() {
        lastDate = 0;
        clearRefreshFlag();
    }

    /**
     * folderId is set before clearRefreshFlag so that the folder flag, not the all-notes flag, is
     * cleared.
     */
    public NoteListFragment(long id) {
        lastDate = 0;
        this.folderId = id;
        clearRefreshFlag();
    }

    /**
     * The static accessors let the listener and worker classes read and write these fields; each
     * setter returns the value it stored.
     */
    public static long getLastDate(NoteListFragment fragment) {
        return fragment.lastDate;
    }

    public static long setLastDate(NoteListFragment fragment, long lastDate) {
        fragment.lastDate = lastDate;
        return lastDate;
    }

    public static OptionListFragment setActionMenu(NoteListFragment fragment, OptionListFragment actionMenu) {
        fragment.actionMenu = actionMenu;
        return actionMenu;
    }

    public static ItemListAdapter setAdapter(NoteListFragment fragment, ItemListAdapter adapter) {
        fragment.adapter = adapter;
        return adapter;
    }

    public static boolean setHasMore(NoteListFragment fragment, boolean hasMore) {
        fragment.hasMore = hasMore;
        return hasMore;
    }

    public static ItemListAdapter getAdapter(NoteListFragment fragment) {
        return fragment.adapter;
    }

    public static void loadNotes(NoteListFragment fragment, long fromDate) {
        fragment.loadNotes(fromDate);
    }

    public static boolean setLoading(NoteListFragment fragment, boolean loading) {
        fragment.loading = loading;
        return loading;
    }

    public static ItemListAdapter.ItemListener getItemListener(NoteListFragment fragment) {
        return fragment.itemListener;
    }

    public static void deleteNote(NoteListFragment fragment, long noteId) {
        fragment.deleteNote(noteId);
    }

    public static RecyclerView getRecyclerView(NoteListFragment fragment) {
        return fragment.recyclerView;
    }

    public static SwipeRefreshLayout getRefreshLayout(NoteListFragment fragment) {
        return fragment.refreshLayout;
    }

    public static boolean getHasMore(NoteListFragment fragment) {
        return fragment.hasMore;
    }

    public static boolean getLoading(NoteListFragment fragment) {
        return fragment.loading;
    }

    public static ArrayList<Note> getNotes(NoteListFragment fragment) {
        return fragment.notes;
    }

    public static OptionListFragment getActionMenu(NoteListFragment fragment) {
        return fragment.actionMenu;
    }

    public static OptionListFragment.OptionSelectListener getMenuListener(NoteListFragment fragment) {
        return fragment.menuListener;
    }

    public static long getFolderId(NoteListFragment fragment) {
        return fragment.folderId;
    }

    public static SimpleDateFormat getDateFormat(NoteListFragment fragment) {
        return fragment.dateFormat;
    }

    /**
     * A negative folderId counts as the all-notes list here.
     */
    public final void clearRefreshFlag() {
        if (folderId < 0L) {
            Flags.refreshAllNotes = false;
        } else {
            Flags.refreshFolderNotes = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in initViews, so each new view registers once.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the pending reload flag for this list kind, set by UiHandler, onActivityResult or
        // a sync event while paused, and clears it before reloading.
        boolean need = false;
        if (folderId == -1L) {
            if (Flags.refreshAllNotes) {
                need = true;
                Flags.refreshAllNotes = false;
            }
        } else {
            if (Flags.refreshFolderNotes) {
                need = true;
                Flags.refreshFolderNotes = false;
            }
        }
        if (need) {
            // Scrolls to the top and shows the spinner because the reload replaces the whole list.
            recyclerView.scrollToPosition(0);
            refreshLayout.setRefreshing(true);
            lastDate = 0;
            loadNotes(lastDate);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the view is kept for initViews.
        rootView = inflater.inflate(R.layout.frg_note_list, null);
        return rootView;
    }

    public final void deleteNote(long noteId) {
        // NoteDeleter removes the note from the store and posts code 4 so UiHandler drops it from
        // the list.
        new Thread(new NoteDeleter(this, noteId)).start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used by openEditor, by item taps and by the menu for encrypted notes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Without the id extra the whole list reloads from the top; with it, only that
                    // note is reloaded or dropped.
                    long noteId = data.getLongExtra(Note.KeyId, -1L);
                    if (noteId == -1L) {
                        recyclerView.scrollToPosition(0);
                        refreshLayout.setRefreshing(true);
                        lastDate = 0;
                        loadNotes(lastDate);
                    } else {
                        refreshNote(noteId);
                    }
                    // An edit made from a folder list marks the all-notes list for reload on its
                    // next resume.
                    if (folderId != -1L) {
                        Flags.refreshAllNotes = true;
                    }
                    break;
            }
        }
    }

    public final void refreshNote(long noteId) {
        // NoteRefresher reloads the note in place and posts code 2, or posts code 4 when the note
        // no longer exists; ids not in the list are skipped.
        new Thread(new NoteRefresher(this, noteId)).start();
    }

    public final void loadNotes(long fromDate) {
        // A call made while a load runs is dropped, not queued; loading is set before the thread
        // starts.
        if (loading) return;
        loading = true;
        new Thread(new NoteLoader(this, fromDate)).start();
    }

    public final void initViews() {
        refreshLayout = rootView.findViewById(R.id.app_swipe_refresh_layout);
        recyclerView = rootView.findViewById(R.id.app_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        // A swipe reloads from the top; scrolling to the bottom loads the next page.
        recyclerView.addOnScrollListener(new ScrollLoadListener(this));

        // Registered here and unregistered in onDestroyView().
        EventBus.getDefault().register(this);

        // On a new fragment lastDate is 0, so this first load posts code 1 and creates the
        // adapter.
        loadNotes(lastDate);
    }

    /**
     * Delivered on the main thread by EventBus; only syncs that changed notes lead to a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSynResultEvent(final SynResult result) {
        // A sync with no changed notes leaves the list alone.
        if (result.notesSynced > 0) {
            boolean need = false;
            // reload now if visible, otherwise mark for reload on resume
            if (folderId == -1L) {
                if (!resumed) {
                    Flags.refreshAllNotes = true;
                } else {
                    need = true;
                    Flags.refreshAllNotes = false;
                }
            } else {
                if (!resumed) {
                    Flags.refreshFolderNotes = true;
                } else {
                    need = true;
                    Flags.refreshFolderNotes = false;
                }
            }
            if (need) {
                recyclerView.scrollToPosition(0);
                refreshLayout.setRefreshing(true);
                lastDate = 0;
                loadNotes(lastDate);
            }
        }
    }

    public void openEditor() {
        Intent intent = new Intent(getContext(), EditNoteActivity.class);
        // Only a folder list passes its folder id to the editor; request code 1 routes the result
        // to onActivityResult.
        if (folderId >= 0L) {
            intent.putExtra(Note.KeyFolderId, folderId);
        }
        startActivityForResult(intent, 1);
    }

    /**
     * The event carries the saved note's id; null or -1 is ignored. Only the
     * all-notes list starts a sync.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinkArticleSuccessEvent(final NoteId event) {
        if (event != null && event.noteId != -1L) {
            refreshNote(event.noteId);
            if (this.folderId == -1L) {
                getActivity().startService(new Intent(getContext().getApplicationContext(), SynService.class));
            }
        }
    }
}
