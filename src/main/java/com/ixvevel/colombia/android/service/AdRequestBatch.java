/*
 * Holds one batch of requests and the targeting they share. ColombiaAdRequest.Builder writes the
 * package-private fields, and the public getters read them back. getAdRequests and getAdManager
 * are kept package-private.
 */
package com.ixvevel.colombia.android.service;

import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Ad requests sent together, with the targeting they share.
 */
public abstract class AdRequestBatch {
    /**
     * Filled by Builder.addRequest in the order of its calls. getAdRequests returns this same
     * list, not a copy.
     */
    final List<AdRequestResponse> adRequests = new ArrayList<AdRequestResponse>();

    final ColombiaAdManager adManager;

    /**
     * Starts as UNKNOWN, so a batch built without addGender still has a gender.
     */
    ColombiaAdManager.GENDER gender = ColombiaAdManager.GENDER.UNKNOWN;

    String referer;

    Date birthDay;

    Location location;

    boolean recordManualImpression;

    boolean downloadImage;

    boolean downloadIcon;

    AdRequestBatch(ColombiaAdManager adManager) {
        this.adManager = adManager;
    }

    public boolean downloadImage() {
        return downloadImage;
    }

    public boolean downloadIcon() {
        return downloadIcon;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public Location getLocation() {
        return location;
    }

    public String getReferer() {
        return referer;
    }

    public ColombiaAdManager.GENDER getGender() {
        return gender;
    }

    List<AdRequestResponse> getAdRequests() {
        return adRequests;
    }

    ColombiaAdManager getAdManager() {
        return adManager;
    }
}
