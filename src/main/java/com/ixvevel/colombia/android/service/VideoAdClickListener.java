/*
 * Passes every click on the native video ad view straight to AdClickManager.handleClick, with none
 * of the five-second window used by the sponsored view.
 */
package com.ixvevel.colombia.android.service;

import android.view.View;

final class VideoAdClickListener implements View.OnClickListener {
    final ColombiaNativeVideoAdView view;

    VideoAdClickListener(ColombiaNativeVideoAdView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        AdClickManager.getInstance().handleClick(this.view.nativeAd);
    }
}
