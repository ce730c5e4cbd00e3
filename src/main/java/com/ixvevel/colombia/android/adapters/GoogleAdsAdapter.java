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
    public void requestAd(AdRequestBatch albReq, String requestCode, String adunitId, ItemListener adl, ColombiaAdManager.DFP_ITEM_TYPE itemType) {
        // A new loader is built for every request, using the context held by ColombiaConfig.
        AdLoader.Builder bul = (new AdLoader.Builder(ColombiaConfig.getContext(), adunitId));
        // CONTENT and APP each register one format. Any other type registers both mixed listeners,
        // so either format can fill the slot.
        if(itemType == ColombiaAdManager.DFP_ITEM_TYPE.CONTENT) {
            bul.forContentAd(new GoogleContentAdListener(this, requestCode, adl, albReq));
        } else if(itemType == ColombiaAdManager.DFP_ITEM_TYPE.APP) {
            bul.forAppInstallAd(new GoogleAppInstallAdListener(this, requestCode, adl, albReq));
        } else {
            bul.forContentAd(new GoogleMixedContentAdListener(this, requestCode, adl, albReq));
            bul.forAppInstallAd(new GoogleMixedAppInstallAdListener(this, requestCode, adl, albReq));
        }

        // Only "p", in any case, selects portrait (1). Every other value selects landscape (2).
        int orientation = ColombiaConfig.getImageOrientation().equalsIgnoreCase("p")?1:2;
        // URLs replace downloaded images only when neither the image nor the icon is to be
        // downloaded.
        AdLoader al = bul.withAdListener(new GoogleAdLoadListener(this, adl, albReq)).withNativeAdOptions((new NativeAdOptions.Builder()).setImageOrientation(orientation).setReturnUrlsForImageAssets(!albReq.downloadImage() && !albReq.downloadIcon()).setRequestMultipleImages(false).build()).build();
        PublisherAdRequest.Builder pubBul = new PublisherAdRequest.Builder();
        if(albReq != null) {
            if(albReq.getBirthDay() != null) {
                pubBul.setBirthday(albReq.getBirthDay());
            }

            if(albReq.getLocation() != null) {
                pubBul.setLocation(albReq.getLocation());
            }

            if(albReq.getReferer() != null) {
                pubBul.setContentUrl(albReq.getReferer());
            }

            // The enum's ordinal is sent, so reordering that enum changes the gender reported.
            pubBul.setGender(albReq.getGender().ordinal());
        }
        al.loadAd(pubBul.build());
    }
}
