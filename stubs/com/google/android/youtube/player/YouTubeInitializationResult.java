package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's initialisation result (a host program, not
 * served). The stand-in's initialize() always succeeds, so no result is ever made; the type is
 * what onInitializationFailure takes.
 */
public enum YouTubeInitializationResult {
}
