package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA SDK's AdErrorEvent (the served SDK cannot load here): a failed ad request
 * or ad playback. Only the members the app calls.
 */
public class AdErrorEvent {
    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    private final Exception error;

    AdErrorEvent(Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return error;
    }
}
