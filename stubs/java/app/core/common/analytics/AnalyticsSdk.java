package app.core.common.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK, which can't be had here: it records nothing and sends nothing.
 */
public final class AnalyticsSdk {
    public static void init(Context context, String appKey, String channel) {
    }
}
