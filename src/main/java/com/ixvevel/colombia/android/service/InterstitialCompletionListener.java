/*
 * Marks the interstitial's playback state COMPLETED when the MediaPlayer finishes, then calls
 * onPlaybackFinished. Because the state is set first, that method already sees the final state
 * when it runs.
 */
package com.ixvevel.colombia.android.service;

import android.media.MediaPlayer;

import com.ixvevel.colombia.android.commons.COLOMBIA_PLAYER_STATE;

final class InterstitialCompletionListener implements MediaPlayer.OnCompletionListener {
    final InterstitialActivity activity;

    InterstitialCompletionListener(InterstitialActivity interstitialActivity) {
        this.activity = interstitialActivity;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.activity.playerState = COLOMBIA_PLAYER_STATE.COMPLETED;
        this.activity.onPlaybackFinished();
    }
}
