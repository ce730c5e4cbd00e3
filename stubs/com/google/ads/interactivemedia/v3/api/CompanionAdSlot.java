package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

/**
 * Stand-in for the IMA SDK's CompanionAdSlot (the served SDK cannot load here). The stand-in
 * shows no companion ads, so the slot stays empty. Only the members the app calls.
 */
public class CompanionAdSlot {
    CompanionAdSlot() {
    }

    public void setContainer(ViewGroup container) {
    }

    public void setSize(int width, int height) {
    }
}
