/*
 * Applies search-related work to the shared results list and its adapter on the UI thread. Message
 * 1 replaces the results with a new page. Message 4 removes a deleted note and starts a sync.
 * Messages 2 and 3 append a page, if one is attached, and redraw. The adapter is created only by
 * message 1, so the other cases check it for null.
 */
package app.search.listener;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.core.Flags;
import app.feed.adapter.ItemListAdapter;
import app.feed.adapter.Note;

import cn.teldeza.water.search.SearchActivity;
import cn.teldeza.water.service.SynService;

import java.util.ArrayList;

public class SearchHandler extends Handler {

    public final SearchActivity activity;
    public SearchHandler(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                SearchActivity.getResults(activity).clear();
                // The list is cleared and refilled rather than swapped, so the adapter keeps the
                // same list object through setItems.
                SearchActivity.getResults(activity).addAll((ArrayList<Note>) msg.obj);
                if (SearchActivity.getResultAdapter(activity) == null) {
                    // The false argument is passed through unchanged to ItemListAdapter.
                    SearchActivity.setResultAdapter(activity, new ItemListAdapter(SearchActivity.getResultListener(activity), false));
                    SearchActivity.getResultList(activity).setAdapter(SearchActivity.getResultAdapter(activity));
                }
                SearchActivity.getResultAdapter(activity).setItems(SearchActivity.getResults(activity), SearchActivity.getHasMore(activity));
                SearchActivity.getResultAdapter(activity).notifyDataSetChanged();
                break;
            }
            case 4: {
                // a note was deleted: drop its first entry, refresh the list and start a sync
                ArrayList<Note> results = SearchActivity.getResults(activity);
                for (int i = 0; i < results.size(); ++i) {
                    // The object is unboxed to a long, so it must be the Long id that
                    // NoteDeleteTask sends.
                    if (results.get(i).id == (Long) msg.obj) {
                        results.remove(i);
                        break;
                    }
                }
                if (SearchActivity.getResultAdapter(activity) != null) {
                    SearchActivity.getResultAdapter(activity).setHasFooter(SearchActivity.getHasMore(activity));
                    SearchActivity.getResultAdapter(activity).notifyDataSetChanged();
                }
                // The flags are set and the sync is started even when no entry matched.
                Flags.refreshAllNotes = true;
                Flags.refreshFolderNotes = true;
                Flags.countChanged = true;
                activity.startService(new Intent(activity.getApplicationContext(), SynService.class));
                break;
            }
            case 2:
            case 3: {
                // Message 3 carries the next page from SearchLoadTask.
                if (msg.obj != null) {
                    SearchActivity.getResults(activity).addAll((ArrayList<Note>) msg.obj);
                }
                if (SearchActivity.getResultAdapter(activity) != null) {
                    SearchActivity.getResultAdapter(activity).setHasFooter(SearchActivity.getHasMore(activity));
                    SearchActivity.getResultAdapter(activity).notifyDataSetChanged();
                }
                break;
            }
            default:
                break;
        }
    }
}
