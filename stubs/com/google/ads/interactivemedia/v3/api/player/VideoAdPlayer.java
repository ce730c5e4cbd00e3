package com.google.ads.interactivemedia.v3.api.player;

/**
 * Stand-in for the IMA SDK's VideoAdPlayer (the served SDK cannot load here): the app's player of
 * the ad media, which the AdsManager drives. Only the members the stand-in calls.
 */
public interface VideoAdPlayer {
    interface VideoAdPlayerCallback {
        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }

    /**
     * The callback of the latest AdsManager; it replaces any earlier one.
     */
    void setCallback(VideoAdPlayerCallback callback);

    void loadAd(String url);

    void playAd();

    void stopAd();

    /**
     * The position in the ad media, in ms.
     */
    long getAdProgress();
}
