/*
 * Starts a new search each time the search text changes, or clears the results when the trimmed
 * text is empty.
 */
package app.search.listener;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import cn.teldeza.water.search.SearchActivity;

public class SearchTextWatcher implements TextWatcher {

    public final SearchActivity activity;
    public SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override

    public void afterTextChanged(Editable s) {
        String input = SearchActivity.getSearchInput(activity).getText().toString().trim();
        // Clearing the results does not reset hasMore or lastDate. The next non-empty text resets
        // lastDate itself.
        if (TextUtils.isEmpty(input)) {
            SearchActivity.getResults(activity).clear();
            if (SearchActivity.getResultAdapter(activity) != null) {
                SearchActivity.getResultAdapter(activity).notifyDataSetChanged();
            }
        } else {
            // Resetting lastDate to 0 makes SearchLoadTask treat this as a fresh search and send
            // message 1, which replaces the results instead of appending to them.
            SearchActivity.setLastDate(activity, 0L);
            SearchActivity.searchNotesFor(activity, input, SearchActivity.getLastDate(activity));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
