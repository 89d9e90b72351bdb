package app.almanac;

import android.view.View;

/**
 * Forwards the click to the adapter listener's onLinkClick and holds no state of its own.
 */
public class OpenLinkClickListener implements View.OnClickListener {

    public final AlmanacAdapter adapter;

    public OpenLinkClickListener(AlmanacAdapter almanacAdapter) {
        this.adapter = almanacAdapter;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onLinkClick();
    }
}
