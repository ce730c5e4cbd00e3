/*
 * Records a tap on the sponsored ad in shared preferences, but only when a sponsored id is
 * configured. A press and release within 8 pixels on each axis counts as a tap. A tap sets the
 * "sponsored" flag and stores a timestamp under "sponsoredTimestamp" in the same preferences file.
 */
package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvevel.colombia.android.internal.ColombiaConfig;
import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.internal.PreferenceStorage;
import com.ixvevel.colombia.android.internal.SdkConstants;
import com.ixvevel.colombia.android.internal.Utils.StringUtils;

final class SponsoredTouchListener implements View.OnTouchListener {
    final ColombiaNativeSponsoredAdView adView;
    /**
     * The press coordinates live on the listener itself, so each instance tracks only its own
     * gesture.
     */
    float downX;
    float downY;
    private final float touchSlop;

    SponsoredTouchListener(ColombiaNativeSponsoredAdView adView) {
        this.adView = adView;
        this.touchSlop = 8.0f;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                return false;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                float deltaX = Math.abs(upX - this.downX);
                float deltaY = Math.abs(upY - this.downY);
                if (deltaX <= 8.0f && deltaY <= 8.0f) {
                    SdkConstants.ensureLoaded();
                    // SdkConstants is loaded before the sponsored id is read. When the id is
                    // empty, a tap stores nothing.
                    if (!StringUtils.isEmpty(SdkConstants.getSponsoredId())) {
                        PreferenceStorage.setBoolean(ColombiaConfig.getAppContext(), "com.ixvevel.colombia.android.sponsoredPref", "sponsored", true);
                        Context context = ColombiaConfig.getAppContext();
                        // uptimeMillis counts from boot and excludes deep sleep, so the stored
                        // value restarts after a reboot and only compares with uptime readings
                        // from the same boot.
                        long uptimeMillis = SystemClock.uptimeMillis();
                        if (context != null) {
                            // Mode 0 is MODE_PRIVATE. apply updates the in-memory preferences at
                            // once and writes to disk asynchronously.
                            SharedPreferences.Editor editor = context.getSharedPreferences("com.ixvevel.colombia.android.sponsoredPref", 0).edit();
                            editor.putLong("sponsoredTimestamp", uptimeMillis);
                            editor.apply();
                        } else {
                            Log.error("[Colombia]-aos:3.1.1e", "Failed to set preferences..App context NULL");
                        }
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Move events are consumed, while press and release are passed on to the view.
                return true;
            default:
                return false;
        }
    }
}
