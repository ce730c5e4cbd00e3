/*
 * On a MediaPlayer error, logs the what and extra codes, marks the sponsored view's state ERROR
 * and releases its player.
 */
package com.ixvevel.colombia.android.service;

import android.media.MediaPlayer;
import android.util.Log;

import com.ixvevel.colombia.android.commons.COLOMBIA_PLAYER_STATE;

final class SponsoredErrorListener implements MediaPlayer.OnErrorListener {
    final ColombiaNativeSponsoredAdView view;

    SponsoredErrorListener(ColombiaNativeSponsoredAdView view) {
        this.view = view;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(ColombiaNativeSponsoredAdView.LOG_TAG, "on error : what" + what + ", extra:" + extra);
        this.view.setMediaPlayerState(COLOMBIA_PLAYER_STATE.ERROR);
        this.view.releaseMediaPlayer();
        // Returning false lets MediaPlayer go on to call the completion listener, if one is set.
        return false;
    }
}
