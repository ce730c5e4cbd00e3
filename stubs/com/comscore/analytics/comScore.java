package com.comscore.analytics;

import android.content.Context;

/**
 * Stand-in for comScore's old analytics client (not served in this form): an analytics service
 * cannot be had here. Only the members the app calls; it keeps what it was told.
 */
public class comScore {
    public static Context appContext;
    public static String customerC2;
    public static String publisherSecret;
    public static boolean inForeground;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    public static void onEnterForeground() {
        inForeground = true;
    }

    public static void onExitForeground() {
        inForeground = false;
    }
}
