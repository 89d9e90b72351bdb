/*
 * Watches the results list's scroll state to hide the keyboard when a drag starts and to request
 * the next page when the list comes to rest at its bottom.
 */
package app.search.listener;

import androidx.recyclerview.widget.RecyclerView;

import cn.teldeza.water.search.SearchActivity;

public class SearchScrollListener extends RecyclerView.OnScrollListener {

    public final SearchActivity activity;

    public SearchScrollListener(SearchActivity activity){
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy){
        super.onScrolled(recyclerView, dx, dy);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            activity.hideKeyboard();
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // reached the bottom: load the next page
            if (!recyclerView.canScrollVertically(1)) {
                // The loading flag is set before the request, so idle events that arrive while a
                // page is loading do not start a second one. SearchLoadTask clears the flag when
                // it finishes.
                if (SearchActivity.getHasMore(activity) && !SearchActivity.isSearchLoading(activity)) {
                    String input = SearchActivity.getSearchInput(activity).getText().toString().trim();
                    // Continues after lastDate, the dateAdd of the last note already loaded.
                    SearchActivity.setSearchLoading(activity, true);
                    SearchActivity.searchNotesFor(activity, input, SearchActivity.getLastDate(activity));
                }
            }
        }
    }
}
