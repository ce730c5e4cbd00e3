/*
 * Drives the retry loop for one ItemResponse's impression request through the shared request
 * manager. Each retry waits, bumps priority and count, and re-enqueues until the configured
 * maximum. Giving up sets the response's impressed flag back to false.
 */
package com.ixvevel.colombia.android.service;

import android.util.Log;

import com.ixvevel.colombia.android.internal.SdkConstants;
import com.ixvevel.colombia.android.network.NetworkRequest;
import com.ixvevel.colombia.android.network.RequestManager;
import com.ixvevel.colombia.android.network.abstraction.RequestCallback;

/**
 * Retries an impression request, and tracks the organic and paid items once onSuccess is called.
 */
final class ImpressionRetryListener implements RequestCallback {
    final ItemResponse response;

    ImpressionRetryListener(ItemResponse itemResponse) {
        this.response = itemResponse;
    }

    @Override
    public final void retry(NetworkRequest request) {
        try {
            // Waits the configured retry delay while other requests are queued, but only one
            // second when the queue is empty.
            if (RequestManager.getInstance().getQueueSize() > 0) {
                SdkConstants.getInstance();
                Thread.sleep(SdkConstants.getRetryDelay());
            } else {
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        request.priority = 10;
        request.retryCount++;
        SdkConstants.getInstance();
        // The count is raised first, so the request is dropped as soon as the incremented count
        // reaches the maximum.
        if (request.retryCount < SdkConstants.getMaxRetries()) {
            RequestManager.getInstance().enqueue(request, this);
        } else {
            com.ixvevel.colombia.android.internal.Log.debug("[Colombia]-aos:3.1.1e", "AdUnitId: Retry limit reached.");
            this.response.impressed = false;
        }
    }

    @Override
    public final void onSuccess() {
        // Organic items are tracked before paid ones.
        this.response.trackItemImpression(this.response.organicItems);
        this.response.trackItemImpression(this.response.paidItems);
        Log.i("[Colombia]-aos:3.1.1e", "AdUnitId:" + this.response.adUnitId + "::" + this.response.position + "::" + this.response.sectionId + " impressed successfully.");
    }
}
