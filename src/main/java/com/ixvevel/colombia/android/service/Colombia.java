package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.view.View;

import com.ixvevel.colombia.android.commons.cache.CacheFetcher;
import com.ixvevel.colombia.android.commons.info.AppInfo;
import com.ixvevel.colombia.android.internal.ColombiaException;
import com.ixvevel.colombia.android.internal.LocationTracker;
import com.ixvevel.colombia.android.internal.SdkContext;
import com.ixvevel.colombia.android.internal.SdkSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's entry point. Its calls are made on the main thread.
 */
public final class Colombia {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    static LocationTracker locationTracker;

    private Colombia() {
    }

    /**
     * Keeps the context and the app's identity, then brings the config up to date: from the disk
     * cache while it is fresh, else from the config server. adUnitId names the app's root ad unit
     * for the config request; 0 or below means none.
     */
    public static void initialize(Context context, int adUnitId) {
        SdkContext.init(context, adUnitId);
        AppInfo.loadAppInfo();
        SdkSettings.getInstance().appId = AppInfo.getPackageName();
        SdkSettings.getInstance().appVersion = AppInfo.getVersionName();
        if (locationTracker == null) {
            locationTracker = new LocationTracker(context.getApplicationContext());
        }
        CacheFetcher.fetchConfig();
    }

    /**
     * Counts the response's impression once the view has been seen. The request must have enabled
     * manual impressions.
     */
    public static void recordImpression(ItemResponse itemResponse, View view) throws ColombiaException {
        if (itemResponse == null || !itemResponse.manualImpression) {
            throw new ColombiaException("Manual impression is not enabled for this response.");
        }
        new ImpressionRecordTask(AdClickManager.getInstance(), itemResponse, view).run();
    }

    /**
     * Loads the request's ads in the background; each listener hears the outcome of its request.
     */
    public static void getNativeAds(ColombiaAdRequest request) throws ColombiaException {
        if (request == null) {
            throw new ColombiaException("Ad request is null.");
        }
        new AdRequestLoader(executor, request).loadAds();
    }
}
