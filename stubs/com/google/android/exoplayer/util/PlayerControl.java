package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

/**
 * Stand-in for ExoPlayer v1's PlayerControl (only the incompatible 2.x is served): the
 * MediaController-style control of an ExoPlayer. Only the members BoxPlayerControl uses.
 */
public class PlayerControl {
    private final ExoPlayer exoPlayer;

    public PlayerControl(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    public void seekTo(int timeMillis) {
        exoPlayer.seekTo(timeMillis);
    }
}
