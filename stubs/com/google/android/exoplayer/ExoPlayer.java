package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer v1's ExoPlayer (only the incompatible 2.x is served). Only the member
 * PlayerControl uses.
 */
public interface ExoPlayer {
    void seekTo(long positionMs);
}
