/*
 * Keeps an Activity and its application context and queues background fetch tasks on
 * TaskExecutor's shared executor. The tasks read both objects back through the static getters.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

public class ContentLoader {

    private Activity activity;
    private Context context;

    public static Context getContext(ContentLoader loader) {
        return loader.context;
    }

    public static Activity getActivity(ContentLoader loader) {
        return loader.activity;
    }

    public ContentLoader(Activity activity) {
        this.activity = activity;
        // The activity must be non-null here, because its application context is read immediately.
        this.context = this.activity.getApplicationContext();
    }

    public interface LoadCallback {
        void onLoaded();
    }

    public void fetchHoliday() {
        TaskExecutor.getInstance().executor.execute(new HolidayFetchTask(this));
    }

    public void fetchDailyShow(LoadCallback cb) {
        TaskExecutor.getInstance().executor.execute(new DailyShowTask(this, cb));
    }
}
