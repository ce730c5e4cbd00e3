/*
 * Pauses and resumes the interstitial's media when lifecycle callbacks arrive, covering both the
 * activity's videoView and its mediaPlayer, and keeps playerState in step with the player.
 */
package com.ixvevel.colombia.android.service;

import com.ixvevel.colombia.android.commons.COLOMBIA_PLAYER_STATE;
import com.ixvevel.colombia.android.internal.Utils.PlaybackCallbacks;

final class InterstitialPlaybackController extends PlaybackCallbacks {
    final InterstitialActivity activity;

    InterstitialPlaybackController(InterstitialActivity interstitialActivity) {
        this.activity = interstitialActivity;
    }

    @Override // com.ixvevel.colombia.android.internal.Utils.PlaybackCallbacks
    public final void onPause() {
        if (this.activity.videoView != null) {
            this.activity.videoView.pause();
            // The position is read after pausing and stored in the activity's savedPosition.
            this.activity.savedPosition = this.activity.videoView.getCurrentPosition();
        }
        // The player is paused only while it is really playing and the recorded state is STARTED.
        // That leaves it in PAUSED, the one state onResume will restart from.
        if (this.activity.mediaPlayer != null && this.activity.mediaPlayer.isPlaying() && this.activity.playerState == COLOMBIA_PLAYER_STATE.STARTED) {
            this.activity.mediaPlayer.pause();
            this.activity.playerState = COLOMBIA_PLAYER_STATE.PAUSED;
        }
    }

    @Override // com.ixvevel.colombia.android.internal.Utils.PlaybackCallbacks
    public final void onResume() {
        if (this.activity.videoView != null) {
            this.activity.videoView.resume();
        }
        // Playback restarts only from PAUSED, the mirror of onPause, so a player that has
        // COMPLETED or hit an ERROR is not restarted here.
        if (this.activity.mediaPlayer != null && !this.activity.mediaPlayer.isPlaying() && this.activity.playerState == COLOMBIA_PLAYER_STATE.PAUSED) {
            this.activity.mediaPlayer.start();
            this.activity.playerState = COLOMBIA_PLAYER_STATE.STARTED;
        }
    }
}
