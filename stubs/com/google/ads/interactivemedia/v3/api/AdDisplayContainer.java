package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.Collection;

/**
 * Stand-in for the IMA SDK's AdDisplayContainer (the served SDK cannot load here): holds the
 * player the ads play on. The stand-in draws no ad UI and shows no companions, so the ad container
 * and the companion slots change nothing. Only the members the app calls.
 */
public class AdDisplayContainer {
    VideoAdPlayer player;

    AdDisplayContainer() {
    }

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    public void setAdContainer(ViewGroup container) {
    }

    public void setCompanionSlots(Collection<CompanionAdSlot> companionSlots) {
    }
}
