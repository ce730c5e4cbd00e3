/*
 * Wraps ExoPlayer's PlayerControl and sets the public isSeekStarted flag on every seekTo before
 * delegating; nothing here clears it.
 */
package com.sylerix.vplayer.player;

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
