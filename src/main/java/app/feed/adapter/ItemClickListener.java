package app.feed.adapter;

import android.view.View;

/**
 * Holds the position given at construction; onItemClick ignores positions past the loaded notes.
 */
public class ItemClickListener implements View.OnClickListener {
    public final ItemListAdapter adapter;
    public final int position;

    public ItemClickListener(ItemListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ItemListAdapter.getListener(adapter).onItemClick(position);
    }
}
