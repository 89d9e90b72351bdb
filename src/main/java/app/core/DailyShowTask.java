/*
 * Posts an empty QueryParams through SignedRequestHelper to ApiUrls.todayTfPlanUrl on a worker
 * thread. It caches the response's body.daily_show object in AppPrefs as JSON text. The callback
 * is posted to the activity's UI thread through CallbackTask only when that text differs from the
 * cached copy. A body without daily_show clears the cache to an empty string.
 */
package app.core;

import android.text.TextUtils;

import app.notes.util.ApiUrls;
import app.notes.util.SignedRequestHelper;

import net.jalvovia.QueryParams;

import org.json.JSONObject;

public class DailyShowTask implements Runnable {

    private final ContentLoader owner;
    public final ContentLoader.LoadCallback callback;

    public DailyShowTask(ContentLoader owner, ContentLoader.LoadCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            final QueryParams params = new QueryParams();
            final String res = SignedRequestHelper.getInstance()
                .post(ApiUrls.todayTfPlanUrl, params);
            if (TextUtils.isEmpty(res)) {
                return;
            }
            final JSONObject json = new JSONObject(res);
            if (!json.has("body")) {
                return;
            }
            final JSONObject body = json.optJSONObject("body");
            if (body.has("daily_show")) {
                final AppPrefs prefs = AppPrefs.getInstance(ContentLoader.getContext(owner));
                final String newDailyShow = body.optJSONObject("daily_show").toString();
                final String oldDailyShow = prefs.getTfplanDailyShow();
                // The comparison is on JSON text, so any textual difference counts as a change,
                // and an identical response stores nothing and fires nothing.
                if (!newDailyShow.equals(oldDailyShow)) {
                    prefs.setTfplanDailyShow(newDailyShow);
                    // A null callback or activity still updates the cache; only the notification
                    // is skipped.
                    if (callback != null && ContentLoader.getActivity(owner) != null) {
                        ContentLoader.getActivity(owner).runOnUiThread(new CallbackTask(this));
                    }
                }
            } else {
                final AppPrefs prefs = AppPrefs.getInstance(ContentLoader.getContext(owner));
                // Clearing the cache does not notify the callback.
                prefs.setTfplanDailyShow("");
            }
        } catch (Exception e) {
            // An unparsable response or a request failure is only logged, and no callback runs.
            e.printStackTrace();
        }
    }
}
