/*
 * Loads the next page when scrolling stops at the bottom of the list.
 */
package app.feed.adapter;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollLoadListener extends RecyclerView.OnScrollListener {
    public final NoteListFragment fragment;

    public ScrollLoadListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // load the next page once the list is scrolled to the bottom and stops
        if (!recyclerView.canScrollVertically(1) && newState == 0) {
            if (NoteListFragment.getHasMore(fragment)) {
                if (!NoteListFragment.getLoading(fragment)) {
                    // lastDate holds the date of the last loaded note, so the query continues past
                    // it; hasMore was set by NoteLoader when its page reached 20 notes.
                    NoteListFragment.loadNotes(fragment, NoteListFragment.getLastDate(fragment));
                }
            }
        }
    }
}
