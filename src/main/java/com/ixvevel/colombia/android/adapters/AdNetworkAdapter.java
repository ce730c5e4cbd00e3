package com.ixvevel.colombia.android.adapters;

import com.ixvevel.colombia.android.service.AdRequestBatch;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.ItemListener;

/**
 * Requests an ad from another network for a slot that the Colombia ad server passed on.
 */
public abstract class AdNetworkAdapter {

    public static AdNetworkAdapter google() {
        return new GoogleAdsAdapter();
    }

    public abstract void requestAd(AdRequestBatch adRequest, String requestCode, String adunitId, ItemListener listener,
            ColombiaAdManager.DFP_ITEM_TYPE itemType);
}
