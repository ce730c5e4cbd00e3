/*
 * Builds and sends one Google AdLoader native-ad request for a Colombia ad unit. The item type
 * decides which listeners are registered: content, app-install, or both mixed listeners. Each
 * listener gets the same request code, ItemListener and batch, so results go back to the caller.
 * Image options and targeting fields from the batch are applied before loadAd.
 */
package com.ixvevel.colombia.android.adapters;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.ixvevel.colombia.android.internal.ColombiaConfig;
import com.ixvevel.colombia.android.service.AdRequestBatch;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.ItemListener;

class GoogleAdsAdapter extends AdNetworkAdapter {
    public GoogleAdsAdapter() {}

    @Override
    public void requestAd(AdRequestBatch adRequest, String requestCode, String adunitId, ItemListener listener, ColombiaAdManager.DFP_ITEM_TYPE itemType) {
        AdLoader.Builder builder = (new AdLoader.Builder(ColombiaConfig.getContext(), adunitId));
        if(itemType == ColombiaAdManager.DFP_ITEM_TYPE.CONTENT) {
            builder.forContentAd(new GoogleContentAdListener(this, requestCode, listener, adRequest));
        } else if(itemType == ColombiaAdManager.DFP_ITEM_TYPE.APP) {
            builder.forAppInstallAd(new GoogleAppInstallAdListener(this, requestCode, listener, adRequest));
        } else {
            // Any other item type, null included, registers both mixed listeners so either native
            // format can fill the request.
            builder.forContentAd(new GoogleMixedContentAdListener(this, requestCode, listener, adRequest));
            builder.forAppInstallAd(new GoogleMixedAppInstallAdListener(this, requestCode, listener, adRequest));
        }

        // Only a config value of "p", in any case, selects portrait; anything else, such as "L",
        // gives landscape.
        int orientation = ColombiaConfig.getImageOrientation().equalsIgnoreCase("p")?NativeAdOptions.ORIENTATION_PORTRAIT:NativeAdOptions.ORIENTATION_LANDSCAPE;
        // Image URLs are returned instead of images only when the batch wants neither the image
        // nor the icon downloaded.
        AdLoader adLoader = builder.withAdListener(new GoogleAdLoadListener(this, listener, adRequest)).withNativeAdOptions((new NativeAdOptions.Builder()).setImageOrientation(orientation).setReturnUrlsForImageAssets(!adRequest.downloadImage() && !adRequest.downloadIcon()).setRequestMultipleImages(false).build()).build();
        PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();
        if(adRequest != null) {
            if(adRequest.getBirthDay() != null) {
                requestBuilder.setBirthday(adRequest.getBirthDay());
            }

            if(adRequest.getLocation() != null) {
                requestBuilder.setLocation(adRequest.getLocation());
            }

            if(adRequest.getReferer() != null) {
                requestBuilder.setContentUrl(adRequest.getReferer());
            }

            requestBuilder.setGender(adRequest.getGender().ordinal());
        }
        adLoader.loadAd(requestBuilder.build());
    }
}
