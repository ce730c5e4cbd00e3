package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA SDK's AdsRenderingSettings (the served SDK cannot load here). The stand-in
 * plays the VAST's first media file, so the bitrate changes nothing. Only the members the app calls.
 */
public class AdsRenderingSettings {
    AdsRenderingSettings() {
    }

    public void setBitrateKbps(int bitrate) {
    }
}
