package app.feed.adapter;

import android.view.View;

public class ItemLongClickListener implements View.OnLongClickListener {
    public final ItemListAdapter adapter;
    public final int position;

    public ItemLongClickListener(ItemListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        ItemListAdapter.getListener(adapter).onItemLongClick(position);
        // Consumes the long press, so the view does not also deliver a normal click.
        return true;
    }
}
