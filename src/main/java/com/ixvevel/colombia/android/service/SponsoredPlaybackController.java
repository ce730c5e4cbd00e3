/*
 * Pauses and resumes the sponsored view's MediaPlayer on lifecycle callbacks, deciding from the
 * view's recorded state together with isPlaying.
 */
package com.ixvevel.colombia.android.service;

import com.ixvevel.colombia.android.commons.COLOMBIA_PLAYER_STATE;
import com.ixvevel.colombia.android.internal.Utils.PlaybackCallbacks;

final class SponsoredPlaybackController extends PlaybackCallbacks {
    final ColombiaNativeSponsoredAdView view;

    SponsoredPlaybackController(ColombiaNativeSponsoredAdView view) {
        this.view = view;
    }

    @Override // com.ixvevel.colombia.android.internal.Utils.PlaybackCallbacks
    public final void onPause() {
        if (this.view.mediaPlayer != null) {
            if (this.view.mediaPlayer.isPlaying() && this.view.getMediaPlayerState() == COLOMBIA_PLAYER_STATE.STARTED) {
                this.view.mediaPlayer.pause();
                this.view.setMediaPlayerState(COLOMBIA_PLAYER_STATE.PAUSED);
            }
            // A player that is PREPARED but not yet playing is also moved to PAUSED, so onResume
            // starts it later. If the first branch has just run, the state is already PAUSED and
            // this branch is skipped.
            if (!this.view.mediaPlayer.isPlaying() && this.view.getMediaPlayerState() == COLOMBIA_PLAYER_STATE.PREPARED) {
                this.view.mediaPlayer.pause();
                this.view.setMediaPlayerState(COLOMBIA_PLAYER_STATE.PAUSED);
            }
        }
    }

    @Override // com.ixvevel.colombia.android.internal.Utils.PlaybackCallbacks
    public final void onResume() {
        // Both PAUSED and PREPARED count as resumable, provided the player is not playing. A
        // player in COMPLETED or ERROR is left alone.
        if (this.view.mediaPlayer != null && !this.view.mediaPlayer.isPlaying() && (this.view.getMediaPlayerState() == COLOMBIA_PLAYER_STATE.PAUSED || this.view.getMediaPlayerState() == COLOMBIA_PLAYER_STATE.PREPARED)) {
            this.view.mediaPlayer.start();
            this.view.setMediaPlayerState(COLOMBIA_PLAYER_STATE.STARTED);
        }
    }
}
