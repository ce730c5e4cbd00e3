package com.ixvevel.colombia.android.service;

import com.ixvevel.colombia.android.vast.VASTXmlParser;
import com.ixvevel.colombia.android.vast.VastCompanionAdConfig;
import com.ixvevel.colombia.android.vast.VastSponsoredAdConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A video item's parsed VAST with the events fired in the current play. The events that happen
 * once per play (creativeView, start, the quartiles and complete) give their URLs only the first
 * time after resetVtEvents; the others give them every time.
 */
final class VASTHelper implements Serializable {
    private static final int LAST_ONCE_EVENT = 6;
    private final VASTXmlParser vast;
    private final boolean[] fired = new boolean[LAST_ONCE_EVENT + 1];

    VASTHelper(VASTXmlParser vast) {
        this.vast = vast;
    }

    String getMediaFileUrl() {
        return vast.getMediaFileUrl();
    }

    String getClickThroughUrl() {
        return vast.getClickThroughUrl();
    }

    List<String> getImpressionTrackerUrl() {
        return new ArrayList<String>(vast.getImpressionUrls());
    }

    /** A new list of the URLs to fire now for the event with this code. */
    synchronized List<String> getVastTrackingByType(int type) {
        if (type <= LAST_ONCE_EVENT) {
            if (fired[type]) {
                return new ArrayList<String>();
            }
            fired[type] = true;
        }
        return vast.getTrackingUrls(type);
    }

    synchronized void resetVtEvents() {
        for (int i = 0; i < fired.length; i++) {
            fired[i] = false;
        }
    }

    VastCompanionAdConfig getCompanionAdConfig() {
        return vast.getCompanionAdConfig();
    }

    VastSponsoredAdConfig getSponsoredAdConfig() {
        return vast.getSponsoredAdConfig();
    }
}
