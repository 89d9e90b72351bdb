/*
 * Handles taps on search results. A tap opens the note's details. A long press shows a one-entry
 * menu whose choice NoteMenuListener handles.
 */
package app.search.listener;

import android.content.Intent;

import app.core.OptionListFragment;
import app.feed.adapter.ItemListAdapter;
import app.feed.adapter.Note;

import cn.teldeza.water.details.NoteDetailsActivity;
import cn.teldeza.water.search.SearchActivity;

public class SearchItemListener implements ItemListAdapter.ItemListener {

    public final SearchActivity activity;
    public SearchItemListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        int count = (SearchActivity.getResults(activity) != null) ? SearchActivity.getResults(activity).size() : 0;
        // The adapter may show a footer row after the results when more pages exist. Positions at
        // or past the result count are ignored. For example, with 20 results the footer at
        // position 20 does nothing.
        if (position < count) {
            Note note = SearchActivity.getResults(activity).get(position);
            Intent intent = new Intent(activity.getApplicationContext(), NoteDetailsActivity.class);
            intent.putExtra("noteId", note.id);
            activity.startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        int count = (SearchActivity.getResults(activity) != null) ? SearchActivity.getResults(activity).size() : 0;
        if (position < count) {
            final Note note = SearchActivity.getResults(activity).get(position);
            // The menu is created once and reused; only the note attached to it changes on each
            // long press.
            if (SearchActivity.getActionMenu(activity) == null) {
                SearchActivity.setActionMenu(activity, new OptionListFragment(activity.getApplicationContext(), new String[]{"删除"}));
                SearchActivity.getActionMenu(activity).setListener(SearchActivity.getMenuListener(activity));
            }
            // The note must be set before show, because NoteMenuListener reads it when an option
            // is picked.
            SearchActivity.getActionMenu(activity).setItem(note);
            SearchActivity.getActionMenu(activity).show(activity.getSupportFragmentManager(), "menu");
        }
    }

    @Override
    public void onHeaderClick() {
    }
}
