/*
 * Handles clicks on the sponsored ad view and ignores any click within five seconds of the last
 * accepted one.
 */
package com.ixvevel.colombia.android.service;

import android.view.View;

final class SponsoredAdClickListener implements View.OnClickListener {
    final ColombiaNativeSponsoredAdView view;

    SponsoredAdClickListener(ColombiaNativeSponsoredAdView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // clickTime changes only when a click is accepted. For example, a click accepted at t=1000
        // ms blocks further clicks until t=6000 ms.
        if (System.currentTimeMillis() >= this.view.clickTime + 5000) {
            if (this.view.handler != null) {
                this.view.handler.removeMessages(0);
            }
            if (this.view.mediaPlayer != null && this.view.playAudio) {
                // Audio playback is released before the click is handed to AdClickManager.
                this.view.releaseMediaPlayer();
            }
            this.view.clickTime = System.currentTimeMillis();
            AdClickManager.getInstance().handleClick(this.view.nativeAd);
        }
    }
}
