/*
 * Skip button handler: pauses and suspends the interstitial's videoView, then closes the ad with
 * SKIPPED.
 */
package com.ixvevel.colombia.android.service;

import android.view.View;

import com.ixvevel.colombia.android.commons.USER_ACTION;

final class InterstitialSkipListener implements View.OnClickListener {
    final InterstitialActivity activity;

    InterstitialSkipListener(InterstitialActivity interstitialActivity) {
        this.activity = interstitialActivity;
    }

    @Override
    public final void onClick(View view) {
        // Unlike the playback controller, this does not null-check videoView, so videoView must
        // exist whenever this listener can fire.
        this.activity.videoView.pause();
        this.activity.videoView.suspend();
        this.activity.closeAd(USER_ACTION.SKIPPED);
    }
}
