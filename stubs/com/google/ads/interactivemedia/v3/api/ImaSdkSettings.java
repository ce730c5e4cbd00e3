package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA SDK's ImaSdkSettings (the served SDK cannot load here). The stand-in draws
 * no ad UI, so the language changes nothing. Only the members the app calls.
 */
public class ImaSdkSettings {
    public void setLanguage(String language) {
    }
}
