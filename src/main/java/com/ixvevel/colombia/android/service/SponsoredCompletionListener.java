/*
 * When the sponsored view's MediaPlayer finishes, marks the state COMPLETED, releases the player,
 * and queues message 0 on the view's handler for three seconds later.
 */
package com.ixvevel.colombia.android.service;

import android.media.MediaPlayer;

import com.ixvevel.colombia.android.commons.COLOMBIA_PLAYER_STATE;
import com.ixvevel.colombia.android.internal.Log;

final class SponsoredCompletionListener implements MediaPlayer.OnCompletionListener {
    final ColombiaNativeSponsoredAdView view;

    SponsoredCompletionListener(ColombiaNativeSponsoredAdView view) {
        this.view = view;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        Log.verbose(ColombiaNativeSponsoredAdView.LOG_TAG, "on complete");
        this.view.setMediaPlayerState(COLOMBIA_PLAYER_STATE.COMPLETED);
        this.view.releaseMediaPlayer();
        // The delayed message can still be cancelled, because the click listener and the prepared
        // listener both remove message 0 from this handler.
        this.view.handler.sendEmptyMessageDelayed(0, 3000);
    }
}
