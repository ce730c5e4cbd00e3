/*
 * Starts interstitial playback as soon as the MediaPlayer is prepared, at full volume on both
 * channels, moving the state from PREPARED to STARTED.
 */
package com.ixvevel.colombia.android.service;

import android.media.MediaPlayer;

import com.ixvevel.colombia.android.commons.COLOMBIA_PLAYER_STATE;

final class InterstitialPreparedListener implements MediaPlayer.OnPreparedListener {
    final InterstitialActivity activity;
    final MediaPlayer player;

    InterstitialPreparedListener(InterstitialActivity interstitialActivity, MediaPlayer mediaPlayer) {
        this.activity = interstitialActivity;
        this.player = mediaPlayer;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.activity.playerState = COLOMBIA_PLAYER_STATE.PREPARED;
        this.player.setVolume(1.0f, 1.0f);
        this.player.start();
        this.activity.playerState = COLOMBIA_PLAYER_STATE.STARTED;
        // The timeout covers the whole clip plus one second. For example, a 15000 ms clip gives
        // 16000 ms.
        this.activity.resetTimeout(this.player.getDuration() + 1000);
    }
}
