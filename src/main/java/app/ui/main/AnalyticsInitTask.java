package app.ui.main;

import cn.teldeza.water.MainApplication;

/**
 * The part of the analytics start that MainApplication leaves to a background thread. The
 * analytics stand-in has nothing to load there, so the task only keeps the application.
 */
public class AnalyticsInitTask implements Runnable {
    private final MainApplication application;

    public AnalyticsInitTask(MainApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
    }
}
