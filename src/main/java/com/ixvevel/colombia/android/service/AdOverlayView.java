package com.ixvevel.colombia.android.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.ixvevel.colombia.android.R;
import com.ixvevel.colombia.android.internal.views.CloseableLayout;
import com.ixvevel.colombia.android.vast.CompanionWebView;

/**
 * An ad shown over an activity's window: the item's image with a close button. Closing it removes
 * it from the window and tells the listener USER_CLOSED.
 */
public final class AdOverlayView extends CloseableLayout {
    final Context context;
    final Item item;
    final MediaItemListener listener;
    private final CompanionWebView webView;

    /** context must be an Activity. */
    public AdOverlayView(Context context, Item item, MediaItemListener listener) {
        super(context);
        this.context = context;
        this.item = item;
        this.listener = listener;
        LayoutInflater.from(context).inflate(R.layout.companion_layout, this, true);
        webView = (CompanionWebView) findViewById(R.id.web_view);
        closeListener = new CloseButtonListener(this);
    }

    /** Adds the overlay to the activity's window, over its content. */
    public void show() {
        webView.loadUrl(item.getImageUrl());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, 0,
                PixelFormat.TRANSLUCENT);
        ((Activity) context).getWindowManager().addView(this, params);
    }

    /** Stops the web view's loading and scripts. */
    void release() {
        webView.stopLoading();
        webView.onPause();
    }
}
