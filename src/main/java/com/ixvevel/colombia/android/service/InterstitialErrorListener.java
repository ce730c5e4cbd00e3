/*
 * Treats a MediaPlayer error like the end of playback: the activity's state becomes ERROR,
 * onPlaybackFinished runs, and the activity's timeout is reset to one second.
 */
package com.ixvevel.colombia.android.service;

import android.media.MediaPlayer;

import com.ixvevel.colombia.android.commons.COLOMBIA_PLAYER_STATE;

final class InterstitialErrorListener implements MediaPlayer.OnErrorListener {
    final InterstitialActivity activity;

    InterstitialErrorListener(InterstitialActivity interstitialActivity) {
        this.activity = interstitialActivity;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.activity.playerState = COLOMBIA_PLAYER_STATE.ERROR;
        this.activity.onPlaybackFinished();
        this.activity.resetTimeout(1000);
        // Returning false tells MediaPlayer that the error was not handled, so MediaPlayer also
        // calls the completion listener if one is set.
        return false;
    }
}
