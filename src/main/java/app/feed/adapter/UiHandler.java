/*
 * Applies worker-thread results to the fragment's notes list and adapter, keyed by message code.
 * Code 1 replaces the list with a first page. Code 2 only redraws after a note was reloaded in
 * place. Code 3 appends a page. Code 4 removes a note by id, then flags the change and starts a
 * sync.
 */
package app.feed.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.core.Flags;
import cn.teldeza.water.service.SynService;

import java.util.ArrayList;

public class UiHandler extends Handler {
    public final NoteListFragment fragment;

    public UiHandler(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // A fresh first page from NoteLoader replaces the list.
                NoteListFragment.getNotes(fragment).clear();
                NoteListFragment.getNotes(fragment).addAll((ArrayList<Note>) msg.obj);
                // The adapter is created on the first message 1, so codes 2 to 4 do not redraw the
                // list until then.
                if (NoteListFragment.getAdapter(fragment) == null) {
                    NoteListFragment.setAdapter(fragment, new ItemListAdapter(NoteListFragment.getItemListener(fragment)));
                    NoteListFragment.getRecyclerView(fragment).setAdapter(NoteListFragment.getAdapter(fragment));
                }
                // setItems gets the live notes list plus hasMore, which NoteLoader set before
                // posting, to decide on the footer.
                NoteListFragment.getAdapter(fragment).setItems(NoteListFragment.getNotes(fragment), NoteListFragment.getHasMore(fragment));
                NoteListFragment.getAdapter(fragment).notifyDataSetChanged();
                // Ends the refresh spinner started by a swipe or by a forced reload in the
                // fragment.
                if (NoteListFragment.getRefreshLayout(fragment).isRefreshing()) {
                    NoteListFragment.getRefreshLayout(fragment).setRefreshing(false);
                }
                break;
            // Code 2, from NoteRefresher, carries no obj, so only the footer update and redraw
            // run.
            case 2:
            case 3:
                // Message 3 carries the next page from NoteLoader, appended here.
                if (msg.obj != null) {
                    NoteListFragment.getNotes(fragment).addAll((ArrayList<Note>) msg.obj);
                }
                if (NoteListFragment.getAdapter(fragment) != null) {
                    NoteListFragment.getAdapter(fragment).setHasFooter(NoteListFragment.getHasMore(fragment));
                    NoteListFragment.getAdapter(fragment).notifyDataSetChanged();
                }
                break;
            case 4:
                // The id of a deleted or vanished note; its first entry leaves the list here.
                if (msg.obj != null) {
                    ArrayList<Note> notes = NoteListFragment.getNotes(fragment);
                    for (int i = 0; i < notes.size(); i++) {
                        // obj is the boxed note id; only the first matching entry is removed.
                        if (notes.get(i).id == (Long) msg.obj) {
                            notes.remove(i);
                            break;
                        }
                    }
                }
                if (NoteListFragment.getAdapter(fragment) != null) {
                    NoteListFragment.getAdapter(fragment).setHasFooter(NoteListFragment.getHasMore(fragment));
                    NoteListFragment.getAdapter(fragment).notifyDataSetChanged();
                }
                Flags.countChanged = true;
                // A change seen in a folder list also marks the all-notes list, -1, for reload on
                // its next resume.
                if (NoteListFragment.getFolderId(fragment) != -1L) {
                    Flags.refreshAllNotes = true;
                }
                fragment.getActivity().startService(new Intent(fragment.getContext().getApplicationContext(), SynService.class));
                break;
        }
    }
}
