/*
 * Copies a Google native ad's texts, its first image and, for app install ads, its star rating
 * into the fields of a NativeItem, tagged with the item type the caller chose.
 */
package com.ixvevel.colombia.android.adapters;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.NativeItem;

import java.util.List;

/**
 * A Google native ad as an Item: a content ad's advertiser, or an app install ad's store, is its
 * brand.
 */
final class GoogleNativeAd extends NativeItem {

    GoogleNativeAd(NativeAd nativeAd, ColombiaAdManager.ITEM_TYPE itemType) {
        this.itemType = itemType;
        if (nativeAd instanceof NativeContentAd) {
            NativeContentAd ad = (NativeContentAd) nativeAd;
            title = text(ad.getHeadline());
            bodyText = text(ad.getBody());
            brandText = text(ad.getAdvertiser());
            ctaText = text(ad.getCallToAction());
            imageUrl = firstImage(ad.getImages());
        } else {
            NativeAppInstallAd ad = (NativeAppInstallAd) nativeAd;
            title = text(ad.getHeadline());
            bodyText = text(ad.getBody());
            brandText = text(ad.getStore());
            ctaText = text(ad.getCallToAction());
            imageUrl = firstImage(ad.getImages());
            starRating = ad.getStarRating();
        }
    }

    /**
     * Null texts become empty strings, so title, body, brand and call to action are never null.
     */
    private static String text(CharSequence cs) {
        return cs == null ? "" : cs.toString();
    }

    /**
     * Only the first image counts; the URL is null when the list is null or empty or when that
     * image has no URI.
     */
    private static String firstImage(List<NativeAd.Image> images) {
        return images == null || images.isEmpty() || images.get(0).getUri() == null ? null
                : images.get(0).getUri().toString();
    }
}
