package app.ui.main;

import app.core.ContentLoader;

import cn.teldeza.water.MainActivity;

/**
 * A new daily show has arrived: the calendar tab's banner reloads it, if that tab exists.
 */
public class RefreshListener implements ContentLoader.LoadCallback {
    public final MainActivity activity;

    public RefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded() {
        if (activity.secondFragmentRef != null) {
            activity.secondFragmentRef.get().reloadDailyShow();
        }
    }
}
