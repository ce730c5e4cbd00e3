/*
 * Queues a GET with a 10 second timeout and no callback for each non-empty URL, so each is
 * attempted once, then logs logMsg; trackUrls does the same. A null list returns before anything
 * is queued or logged.
 */
package com.ixvevel.colombia.android.network;

import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.internal.Utils.StringUtils;

import java.util.List;

/**
 * Fires tracking URLs through RequestManager, without retries.
 */
public final class UrlTracker {

    private UrlTracker() {}

    public static void track(List<String> urls, int priority, String logMsg) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (!StringUtils.isEmpty(url)) {
                RequestManager.getInstance().enqueue(new NetworkRequest(url, priority, 10), null);
            }
        }
        Log.debug("[Colombia]-aos:3.1.1e", logMsg);
    }

    public static void trackUrls(List<String> urls, int priority, String logMsg) {
        track(urls, priority, logMsg);
    }
}
