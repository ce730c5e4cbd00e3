package com.ixvevel.colombia.android.service;

import android.view.View;

import java.util.concurrent.Executors;

/**
 * Records clicks and binds ad views for impressions. Made on the main thread, whose looper then
 * runs the click requests' handler.
 */
final class AdClickManager {
    private static AdClickManager instance;

    private final ItemClickNotifier clickNotifier = new ItemClickNotifier(Executors.newSingleThreadExecutor());

    private AdClickManager() {
    }

    static synchronized AdClickManager getInstance() {
        if (instance == null) {
            instance = new AdClickManager();
        }
        return instance;
    }

    /**
     * Sends the item's click request unless it was clicked before, and returns its landing URL.
     */
    final String handleClick(Item item) {
        return clickNotifier.handleClick(item);
    }

    /**
     * Sends the item's click request unless it was clicked before: a video ad's impression and an
     * interstitial's tap count as its click.
     */
    final void trackClick(Item item) {
        clickNotifier.handleClick(item);
    }

    final void recordClick(Item item) {
        clickNotifier.handleClick(item);
    }

    /**
     * Tracks the view for the response's impression. Responses that wait for
     * Colombia.recordImpression, and those of the Google network, which counts its own, are left
     * out.
     */
    final void registerView(ItemResponse response, View view) {
        if (!response.manualImpression && response.getAdManager() != null) {
            new ImpressionRecordTask(this, response, view).run();
        }
    }
}
