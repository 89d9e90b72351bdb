/*
 * Holds one image URL given at construction and passes it on to the adapter's listener on each
 * click.
 */
package app.almanac;

import android.view.View;

public class ImageClickListener implements View.OnClickListener {

    public final AlmanacAdapter adapter;
    public final String url;

    public ImageClickListener(AlmanacAdapter almanacAdapter, String url) {
        this.adapter = almanacAdapter;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onImageClick(url);
    }
}
