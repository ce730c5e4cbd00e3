package com.ixvevel.colombia.android.adapters;

import com.ixvevel.colombia.android.service.AdRequestBatch;
import com.ixvevel.colombia.android.service.ItemListener;

/**
 * The app install half of a MIXED request; it answers as an APP-only request does.
 */
final class GoogleMixedAppInstallAdListener extends GoogleAppInstallAdListener {
    GoogleMixedAppInstallAdListener(GoogleAdsAdapter adapter, String requestCode, ItemListener listener, AdRequestBatch adRequest) {
        super(adapter, requestCode, listener, adRequest);
    }
}
