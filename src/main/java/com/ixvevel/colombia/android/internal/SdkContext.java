package com.ixvevel.colombia.android.internal;

import android.content.Context;

/**
 * Holds the application context and the root ad unit given to Colombia.initialize.
 */
public final class SdkContext {

    static Context context;

    private static String adUnitId;

    private SdkContext() {}

    /**
     * An ad unit of 0 or below means none, so the config request goes out without one.
     */
    public static void init(Context ctx, int rootAdUnitId) {
        context = ctx.getApplicationContext();
        adUnitId = rootAdUnitId > 0 ? String.valueOf(rootAdUnitId) : null;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAdUnitId() {
        return adUnitId;
    }
}
