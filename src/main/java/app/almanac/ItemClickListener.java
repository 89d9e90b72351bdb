/*
 * Holds a list position given at construction and reports that same position to the adapter's
 * listener on each click.
 */
package app.almanac;

import android.view.View;

public class ItemClickListener implements View.OnClickListener {

    public final AlmanacAdapter adapter;
    public final int position;

    public ItemClickListener(AlmanacAdapter almanacAdapter, int position) {
        this.adapter = almanacAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onItemClick(position);
    }
}
