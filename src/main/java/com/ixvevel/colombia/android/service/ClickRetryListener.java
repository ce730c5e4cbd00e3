/*
 * Retries a queued click request after a configured delay and marks the item clicked once a retry
 * succeeds.
 */
package com.ixvevel.colombia.android.service;

import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.internal.SdkConstants;
import com.ixvevel.colombia.android.network.NetworkRequest;
import com.ixvevel.colombia.android.network.RequestManager;
import com.ixvevel.colombia.android.network.abstraction.RequestCallback;

final class ClickRetryListener implements RequestCallback {
    final ClickRequestTask owner;

    final Item item;

    ClickRetryListener(ClickRequestTask clickRequestTask, Item item) {
        this.owner = clickRequestTask;
        this.item = item;
    }

    @Override
    public final void retry(NetworkRequest request) {
        try {
            SdkConstants.getInstance();
            // Sleeps on whatever thread the request manager calls retry from; an interrupt is
            // printed and the retry still proceeds.
            Thread.sleep(SdkConstants.getRetryDelay());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        request.priority = 10;
        request.retryCount++;
        SdkConstants.getInstance();
        // The count is raised before comparing, so with a maximum of 3 a request whose count
        // reaches 3 is dropped rather than re-enqueued.
        if (request.retryCount < SdkConstants.getMaxRetries()) {
            RequestManager.getInstance().enqueue(request, this);
        } else {
            Log.debug("[Colombia]-aos:3.1.1e", "ADE click: Retry limit reached.");
        }
    }

    @Override
    public final void onSuccess() {
        ((NativeItem) this.item).markClicked();
    }
}
