/*
 * Runs on a worker thread, GETs ApiUrls.noteConfigUrl through SignedRequestHelper, and stores
 * holiday data in AppPrefs when the response has a holiday key. The response's t value guards the
 * write: nothing is stored unless t is greater than the saved holiday time, so repeated or older
 * responses leave the stored days alone.
 */
package app.core;

import android.text.TextUtils;

import app.notes.util.ApiUrls;
import app.notes.util.SignedRequestHelper;

import org.json.JSONObject;

public class HolidayFetchTask implements Runnable {

    private final ContentLoader owner;

    public HolidayFetchTask(ContentLoader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            String res = SignedRequestHelper.getInstance().get(ApiUrls.noteConfigUrl, null);
            if (TextUtils.isEmpty(res)) {
                return;
            }
            final JSONObject json = new JSONObject(res);
            if (json.has("holiday")) {
                final AppPrefs prefs = AppPrefs.getInstance(ContentLoader.getContext(owner));
                // optInt gives 0 when t is absent or not a number, so such a response never
                // replaces a stored time of 0 or more.
                final long newTime = json.optInt("t", 0);
                final long oldTime = prefs.getHolidayTime();
                if (newTime > oldTime) {
                    // The time is saved even when days is missing, so a later response with the
                    // same t is skipped.
                    prefs.setHolidayTime(newTime);
                    final JSONObject daysObj = json.optJSONObject("days");
                    if (daysObj != null) {
                        prefs.setHolidayDays(daysObj.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
