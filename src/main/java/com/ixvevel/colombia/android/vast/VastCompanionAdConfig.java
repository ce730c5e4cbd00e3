/*
 * Holds what VASTXmlParser read for a companion (its resource, click-through URL and click
 * trackers) and opens a given URL in an external viewer when the companion is clicked.
 */
package com.ixvevel.colombia.android.vast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;
import java.util.List;

/**
 * A companion ad: its resource, click-through URL and click trackers.
 */
public class VastCompanionAdConfig implements Serializable {
    private final VastCompanionResource vastResource;
    private final String clickThroughUrl;
    private final List<VastTrackingEvent> clickTrackers;

    public VastCompanionAdConfig(int width, int height, VastCompanionResource vastResource, String clickThroughUrl,
            List<VastTrackingEvent> clickTrackers, List<VastTrackingEvent> creativeViewTrackers) {
        this.vastResource = vastResource;
        this.clickThroughUrl = clickThroughUrl;
        this.clickTrackers = clickTrackers;
    }

    public VastCompanionResource getVastResource() {
        return vastResource;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    /** May be null. */
    public List<VastTrackingEvent> getClickTrackers() {
        return clickTrackers;
    }

    /** Opens url in the browser. */
    public void handleClick(Context context, String url) {
        // Uri.parse does no validation; if no installed app handles the URL, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
