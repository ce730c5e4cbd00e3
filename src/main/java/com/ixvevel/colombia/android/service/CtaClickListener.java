/*
 * Keeps the VideoActivity it was built with and, on each click, reads that activity's item for
 * both the record and the URL.
 */
package com.ixvevel.colombia.android.service;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The fullscreen call-to-action: records the click and opens the VAST click-through URL.
 */
final class CtaClickListener implements View.OnClickListener {
    final VideoActivity activity;

    CtaClickListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Recorded first, so the click counts even if no activity can open the URL.
        AdClickManager.getInstance().recordClick(activity.item);
        // The cast needs the activity's item to be a NativeItem.
        String url = ((NativeItem) activity.item).getVastHelper().getClickThroughUrl();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
