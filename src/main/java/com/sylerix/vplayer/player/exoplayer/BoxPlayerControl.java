/*
 * Subclass of ExoPlayer's PlayerControl whose seekTo first sets the public isSeekStarted flag and
 * then delegates; the flag is never reset here.
 */
package com.sylerix.vplayer.player.exoplayer;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.PlayerControl;

public class BoxPlayerControl extends PlayerControl {

    public boolean isSeekStarted = false;

    public BoxPlayerControl(ExoPlayer player) {
        super(player);
    }

    @Override
    public void seekTo(int timeMillis) {
        isSeekStarted = true;
        super.seekTo(timeMillis);
    }
}
