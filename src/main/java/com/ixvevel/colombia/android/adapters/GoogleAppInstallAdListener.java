/*
 * Wraps a loaded Google app install ad into an ItemResponse and hands it to the Colombia listener
 * as a successful item load. The ad becomes a GoogleNativeAd of item type APP, and the response
 * has web view disabled and carries the request code given at construction.
 * GoogleMixedAppInstallAdListener reuses this same path for the app install half of MIXED
 * requests.
 */
package com.ixvevel.colombia.android.adapters;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.ixvevel.colombia.android.service.AdRequestBatch;
import com.ixvevel.colombia.android.service.AdRequestParams;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.ColombiaAdRequest;
import com.ixvevel.colombia.android.service.ItemListener;
import com.ixvevel.colombia.android.service.ItemResponse;

/**
 * Used only for APP-only requests.
 */
class GoogleAppInstallAdListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
    final GoogleAdsAdapter adapter;
    final String requestCode;
    final ItemListener listener;
    final AdRequestBatch adRequest;

    GoogleAppInstallAdListener(GoogleAdsAdapter adapter, String requestCode, ItemListener listener, AdRequestBatch adRequest) {
        this.adapter = adapter;
        this.requestCode = requestCode;
        this.listener = listener;
        this.adRequest = adRequest;
    }

    @Override
    public final void onAppInstallAdLoaded(NativeAppInstallAd ad) {
        ItemResponse response = new ItemResponse(new AdRequestParams().setWebViewEnabled(false));
        response.setPaidItems(new GoogleNativeAd(ad, ColombiaAdManager.ITEM_TYPE.APP));
        response.setRequestCode(this.requestCode);
        // Throws ClassCastException unless the stored batch is a ColombiaAdRequest.
        listener.onItemLoaded((ColombiaAdRequest) this.adRequest, response);
    }
}
