package com.ixvevel.colombia.android.internal;

import com.ixvevel.colombia.android.commons.cache.ConfigCache;

/**
 * Values the SDK reads at run time, most of them from the config kept by ConfigCache.
 */
public final class SdkConstants {

    public static final int DEFAULT_DEEP_LINK_INTERVAL = 0;

    public static final int DEFAULT_DYNAMIC_LOAD_VERSION = 0;

    public static final int DEFAULT_SOV_THRESHOLD = 0;

    private static final SdkConstants instance = new SdkConstants();

    private SdkConstants() {}

    public static SdkConstants getInstance() {
        return instance;
    }

    static long configValue(String key, long def) {
        Object value = ConfigCache.getFlatConfigs().get(key);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    /**
     * 1 when the user has limited ad tracking, sent with the advertising id.
     */
    public int getLiteMode() {
        return Utils.AdIdUtils.limitAdTracking ? 1 : 0;
    }

    /**
     * The audiences that ad requests add for a day after a tap on a sponsored banner: the config
     * key "sponsoredAudiences", empty without one.
     */
    public static String getSponsoredAudiences() {
        Object value = ConfigCache.getFlatConfigs().get("sponsoredAudiences");
        return value == null ? "" : value.toString();
    }

    /**
     * The id of the sponsor whose audio ads are running: the config key "sponsoredId", empty
     * without one.
     */
    public static String getSponsoredId() {
        Object value = ConfigCache.getFlatConfigs().get("sponsoredId");
        return value == null ? "" : value.toString();
    }

    /**
     * Milliseconds between two attempts of a failed request: the config key "maxRetryInterval".
     */
    public static long getRetryDelay() {
        return configValue("maxRetryInterval", 15000);
    }

    public static int getMaxRetries() {
        return (int) configValue("maxRetry", 3);
    }

    public static boolean isInitialized() {
        return SdkContext.context != null;
    }

    public static void ensureLoaded() {
        ConfigCache.loadFromDisk();
    }

    /**
     * Checks in a row that an ad view must be seen before its impression counts: the config key
     * "vit".
     */
    public static int getImpressionThreshold() {
        return (int) configValue("vit", 3);
    }

    public static String getUserAgent() {
        return SdkSettings.getInstance().getUserAgent();
    }
}
