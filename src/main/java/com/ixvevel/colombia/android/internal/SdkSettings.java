package com.ixvevel.colombia.android.internal;

/**
 * The app's identity as sent to the config server, filled in by Colombia.initialize.
 */
public final class SdkSettings {

    private static final SdkSettings instance = new SdkSettings();

    public String appId;

    public String appVersion;

    private SdkSettings() {}

    public static SdkSettings getInstance() {
        return instance;
    }

    /**
     * The platform's HTTP agent.
     */
    public String getUserAgent() {
        return System.getProperty("http.agent", "Android");
    }

    /**
     * Seconds a fetched config stays in use: the config key "expiry".
     */
    public long getCacheExpiry() {
        return SdkConstants.configValue("expiry", 432000L);
    }
}
