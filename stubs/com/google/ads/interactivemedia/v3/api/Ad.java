package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA SDK's Ad (the served SDK cannot load here): what AdsLoader read from the
 * VAST document. Only the members the app calls.
 */
public class Ad {
    private final String adId;
    /** In ms. */
    final long duration;
    final String mediaUrl;

    Ad(String adId, long duration, String mediaUrl) {
        this.adId = adId;
        this.duration = duration;
        this.mediaUrl = mediaUrl;
    }

    public String getAdId() {
        return adId;
    }
}
