package com.ixvevel.colombia.android.network;

import java.util.List;

/**
 * Fires the tracking URLs of an interstitial video, as UrlTracker does.
 */
public final class TrackingUtil {

    private TrackingUtil() {}

    public static void fireTrackers(List<String> urls, int priority, String logMsg) {
        UrlTracker.track(urls, priority, logMsg);
    }
}
