package com.ixvevel.colombia.android.vast;

import java.io.Serializable;

/**
 * One tracking URL of a VAST companion.
 */
public class VastTrackingEvent implements Serializable {
    private final String url;

    public VastTrackingEvent(String url, boolean tracked, boolean repeatable) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
