package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.io.IOException;
import java.util.ArrayList;

import static com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.*;

/**
 * Stand-in for the IMA SDK's AdsManager (the served SDK cannot load here): plays the VAST's ad on
 * the display container's VideoAdPlayer and makes the ad events from the player's progress and
 * callbacks. Only the members the app calls.
 */
public class AdsManager {
    private static final AdEvent.AdEventType[] QUARTILES = {FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE};

    private final Ad ad;
    private final VideoAdPlayer player;
    private final ArrayList<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final ArrayList<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int quartilesReached = 0;

    AdsManager(Ad ad, VideoAdPlayer player) {
        this.ad = ad;
        this.player = player;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    /**
     * The settings change nothing: the VAST's first media file is played.
     */
    public void init(AdsRenderingSettings settings) {
        player.setCallback(callback);
        player.loadAd(ad.mediaUrl);
        fire(LOADED);
    }

    public void start() {
        fire(CONTENT_PAUSE_REQUESTED);
        fire(STARTED);
        player.playAd();
        handler.post(progress);
    }

    public void destroy() {
        handler.removeCallbacks(progress);
        player.stopAd();
    }

    public Ad getCurrentAd() {
        return ad;
    }

    /**
     * Every 200 ms until the third quartile: each quarter of the VAST's duration the player's
     * position has passed makes its event.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            long position = player.getAdProgress();
            if (quartilesReached < QUARTILES.length)
                handler.postDelayed(this, 200);
            while (quartilesReached < QUARTILES.length && position * 4 >= ad.duration * (quartilesReached + 1))
                fire(QUARTILES[quartilesReached++]);
        }
    };

    private final VideoAdPlayer.VideoAdPlayerCallback callback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPause() {
            fire(PAUSED);
        }

        @Override
        public void onResume() {
            fire(RESUMED);
        }

        @Override
        public void onEnded() {
            handler.removeCallbacks(progress);
            fire(COMPLETED);
            fire(CONTENT_RESUME_REQUESTED);
            fire(ALL_ADS_COMPLETED);
        }

        @Override
        public void onError() {
            handler.removeCallbacks(progress);
            AdErrorEvent event = new AdErrorEvent(new IOException("The ad media " + ad.mediaUrl + " could not be played"));
            for (AdErrorEvent.AdErrorListener listener : errorListeners)
                listener.onAdError(event);
        }
    };

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : eventListeners)
            listener.onAdEvent(event);
    }
}
