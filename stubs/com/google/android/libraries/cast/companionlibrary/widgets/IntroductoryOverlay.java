/*
 * Adds a full-screen text hint over the activity's content view, so the builder's context must be
 * an Activity; a tap removes it and calls the listener, and with setSingleTime a
 * default-preferences flag stops later shows.
 */
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Cast Companion Library's IntroductoryOverlay (not served by any registry): a
 * one-time hint over the activity naming the cast button; a tap dismisses it. Only the calls the
 * app makes.
 */
public class IntroductoryOverlay {
    private static final String PREF_SHOWN = "ccl_overlay_shown";

    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    private final Context context;
    private int titleText;
    private boolean singleTime;
    private OnOverlayDismissedListener listener;

    private IntroductoryOverlay(Context context) {
        this.context = context;
    }

    public void show() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (singleTime && prefs.getBoolean(PREF_SHOWN, false))
            return;
        final ViewGroup root = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        final TextView hint = new TextView(context);
        hint.setText(titleText);
        hint.setTextColor(Color.WHITE);
        hint.setBackgroundColor(0xCC000000);
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(hint);
                if (listener != null)
                    listener.onOverlayDismissed();
            }
        });
        root.addView(hint, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (singleTime)
            prefs.edit().putBoolean(PREF_SHOWN, true).apply();
    }

    public static class Builder {
        private final IntroductoryOverlay overlay;

        public Builder(Context context) {
            overlay = new IntroductoryOverlay(context);
        }

        /**
         * The menu item is ignored here, unlike the library, whose overlay highlights that item.
         */
        public Builder setMenuItem(MenuItem menuItem) { return this; }

        public Builder setTitleText(int resId) { overlay.titleText = resId; return this; }

        public Builder setSingleTime() { overlay.singleTime = true; return this; }

        public Builder setOnDismissed(OnOverlayDismissedListener listener) { overlay.listener = listener; return this; }

        public IntroductoryOverlay build() {
            return overlay;
        }
    }
}
