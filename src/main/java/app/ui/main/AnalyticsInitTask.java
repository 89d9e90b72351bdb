package app.ui.main;

import cn.teldeza.water.MainApplication;

/**
 * The part of the analytics start that MainApplication leaves to a background thread; the
 * analytics SDK here has nothing to load there.
 */
public class AnalyticsInitTask implements Runnable {

    public AnalyticsInitTask(MainApplication application) {
    }

    @Override
    public void run() {
    }
}
