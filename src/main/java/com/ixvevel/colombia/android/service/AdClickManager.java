package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixvevel.colombia.android.internal.ColombiaConfig;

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
     * Sends the item's click request unless it was clicked before, and returns its landing URL. A
     * lead-gen ad's click also opens its form; any other click opens the landing URL, unless the
     * item returns it to the app.
     */
    final String handleClick(Item item) {
        NativeItem nativeItem = (NativeItem) item;
        Context context = ColombiaConfig.getAppContext();
        if (nativeItem.leadGenSnippet != null) {
            context.startActivity(new Intent(context, LeadGenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("snippet", nativeItem.leadGenSnippet).putExtra("lId", nativeItem.lineItemId)
                    .putExtra("itemId", item.getUID()));
        } else if (!item.returnItemUrl()) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nativeItem.getItemUrl()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return clickNotifier.handleClick(item);
    }

    /**
     * Sends the item's click request unless it was clicked before.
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
