/*
 * Forwards a click on the list header to the adapter's item listener as onHeaderClick.
 */
package app.feed.adapter;

import android.view.View;

public class AddClickListener implements View.OnClickListener {
    public final ItemListAdapter adapter;

    public AddClickListener(ItemListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        ItemListAdapter.getListener(adapter).onHeaderClick();
    }
}
