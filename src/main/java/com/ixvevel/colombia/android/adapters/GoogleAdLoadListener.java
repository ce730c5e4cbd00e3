/*
 * Turns a failed Google ad load into a failed Colombia item request, handing the listener an
 * exception that carries Google's error code as text.
 */
package com.ixvevel.colombia.android.adapters;

import com.google.android.gms.ads.AdListener;
import com.ixvevel.colombia.android.service.AdRequestBatch;
import com.ixvevel.colombia.android.service.ColombiaAdRequest;
import com.ixvevel.colombia.android.service.ItemListener;

/**
 * Reports a Google request that brought no ad as a failed request.
 */
final class GoogleAdLoadListener extends AdListener {
    final GoogleAdsAdapter adapter;
    final ItemListener listener;
    final AdRequestBatch adRequest;

    GoogleAdLoadListener(GoogleAdsAdapter adapter, ItemListener listener, AdRequestBatch adRequest) {
        this.adapter = adapter;
        this.listener = listener;
        this.adRequest = adRequest;
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        // The stored batch must be a ColombiaAdRequest or this cast throws ClassCastException; the
        // error code reaches the listener only inside the message.
        listener.onItemRequestFailed((ColombiaAdRequest) this.adRequest,
                new Exception("Google ad request failed with code " + errorCode));
    }
}
