package com.ixvevel.colombia.android.service;

import com.ixvevel.colombia.android.commons.CommonUtil;

import java.io.Serializable;

/**
 * An ad as the app shows it.
 */
public interface Item extends Serializable {
    String getUID();

    String getTitle();

    /**
     * Never null; empty when the ad has no body.
     */
    String getBodyText();

    String getBrandText();

    String getImageUrl();

    String getCtaText();

    /**
     * Null when the ad has no rating.
     */
    Double getStarRating();

    ColombiaAdManager.ITEM_TYPE getItemType();

    /**
     * True when the app, not the SDK, is to open the ad's landing page (getAdUrl).
     */
    boolean returnItemUrl();

    String getAdUrl();

    /**
     * ON when a video item is to play as soon as it is shown.
     */
    CommonUtil.AutoPlay getPlayMode();
}
