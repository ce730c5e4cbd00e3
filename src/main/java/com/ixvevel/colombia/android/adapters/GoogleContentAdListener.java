/*
 * Takes a loaded Google native content ad and passes it to the caller's ItemListener as a Colombia
 * ItemResponse, carrying the request code and batch the adapter supplied.
 */
package com.ixvevel.colombia.android.adapters;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.ixvevel.colombia.android.service.AdRequestBatch;
import com.ixvevel.colombia.android.service.AdRequestParams;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.ColombiaAdRequest;
import com.ixvevel.colombia.android.service.ItemListener;
import com.ixvevel.colombia.android.service.ItemResponse;

final class GoogleContentAdListener implements NativeContentAd.OnContentAdLoadedListener {
    final GoogleAdsAdapter adapter;
    final String requestCode;
    final ItemListener listener;
    final AdRequestBatch adRequest;

    GoogleContentAdListener(GoogleAdsAdapter adapter, String requestCode, ItemListener listener, AdRequestBatch adRequest) {
        this.adapter = adapter;
        this.requestCode = requestCode;
        this.listener = listener;
        this.adRequest = adRequest;
    }

    @Override
    public final void onContentAdLoaded(NativeContentAd ad) {
        // The params turn web view off, and the ad is wrapped as a CONTENT-type paid item tagged
        // with the original request code.
        ItemResponse response = new ItemResponse(new AdRequestParams().setWebViewEnabled(false));
        response.setPaidItems(new GoogleNativeAd(ad, ColombiaAdManager.ITEM_TYPE.CONTENT));
        response.setRequestCode(this.requestCode);
        // The batch is cast to ColombiaAdRequest, so at runtime it must be one or this throws
        // ClassCastException.
        listener.onItemLoaded((ColombiaAdRequest) this.adRequest, response);
    }
}
