package com.ixvevel.colombia.android.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

public final class ColombiaConfig {

    private ColombiaConfig() {}

    /**
     * The application context kept by Colombia.initialize, or null before it.
     */
    public static Context getContext() {
        return SdkContext.context;
    }

    public static Context getAppContext() {
        return SdkContext.context;
    }

    /**
     * "p" while the device is in portrait, "l" in landscape.
     */
    public static String getImageOrientation() {
        return getAppContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? "l" : "p";
    }

    /**
     * The value of key, or def when jo is null or has no such key.
     */
    public static long getJsonValue(JSONObject jo, String key, long def) {
        return jo == null ? def : jo.optLong(key, def);
    }

    public static int getJsonValue(JSONObject jo, String key, int def) {
        return jo == null ? def : jo.optInt(key, def);
    }

    public static String getJsonValue(JSONObject jo, String key, String def) {
        return jo == null || jo.isNull(key) ? def : jo.optString(key, def);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
