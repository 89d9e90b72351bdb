/*
 * Runs a DailyShowTask's callback.onLoaded(), as posted to the UI thread by that task.
 */
package app.core;

public class CallbackTask implements Runnable {
    private final DailyShowTask task;

    public CallbackTask(DailyShowTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onLoaded();
    }
}
