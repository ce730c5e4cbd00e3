/*
 * Starts the sponsored view's media once it is prepared. It fires the VAST impression trackers
 * when no state has been recorded yet, plays at full volume, and cancels any pending message 0 on
 * the view's handler.
 */
package com.ixvevel.colombia.android.service;

import android.media.MediaPlayer;

import com.ixvevel.colombia.android.commons.COLOMBIA_PLAYER_STATE;
import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.network.TrackingUtil;

final class SponsoredPreparedListener implements MediaPlayer.OnPreparedListener {
    final MediaPlayer player;
    final ColombiaNativeSponsoredAdView view;

    SponsoredPreparedListener(ColombiaNativeSponsoredAdView view, MediaPlayer mediaPlayer) {
        this.view = view;
        this.player = mediaPlayer;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        Log.verbose(ColombiaNativeSponsoredAdView.LOG_TAG, "on prepared");
        // No state is recorded before the intro is prepared: its start sends the VAST impression.
        if (this.view.getMediaPlayerState() == null) {
            // nativeAd must be a NativeItem here, otherwise the cast throws ClassCastException.
            TrackingUtil.fireTrackers(((NativeItem) this.view.nativeAd).getVastHelper().getImpressionTrackerUrl(), 5, "VAST impression tracked.");
        }
        this.view.setMediaPlayerState(COLOMBIA_PLAYER_STATE.PREPARED);
        this.player.setVolume(1.0f, 1.0f);
        this.player.start();
        this.view.setMediaPlayerState(COLOMBIA_PLAYER_STATE.STARTED);
        // Removing message 0 cancels the three-second delay queued by the completion listener when
        // playback starts again within that window.
        this.view.handler.removeMessages(0);
    }
}
