package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's player (a host program, not served): only the
 * members the app calls. YouTubePlayerFragment.initialize() hands out the player that implements it.
 */
public interface YouTubePlayer {
    void cueVideo(String videoId);

    void play();

    void pause();

    void seekToMillis(int milliSeconds);

    int getDurationMillis();

    int getCurrentTimeMillis();

    boolean isPlaying();

    void release();

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /** The stand-in plays no stream, so no playback error arises and no reason is ever given. */
    enum ErrorReason {
    }
}
