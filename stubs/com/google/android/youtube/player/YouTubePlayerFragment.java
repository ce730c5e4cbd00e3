package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the YouTube Android Player API's fragment (a host program, not served): only the
 * members the app calls. initialize() answers with a player that holds the cued video, whether it
 * plays and its position. Like the real service the player works on the main thread: each call is
 * carried out there in order and the listeners hear of each change, and while it plays the
 * position advances with the main looper's clock. It plays no stream, so it knows no length:
 * getDurationMillis() answers 0 and the video does not end by itself.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Player player;

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (player != null)
            player.release();
        final Player made = player = new Player();
        handler.post(() -> listener.onInitializationSuccess(this, made, false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    @Override
    public void onDestroy() {
        if (player != null)
            player.release();
        super.onDestroy();
    }

    private static final class Player implements YouTubePlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                advance();
                handler.postDelayed(this, 100);
            }
        };
        private PlaybackEventListener playback;
        private PlayerStateChangeListener state;
        private String videoId;
        private boolean started, released;
        private volatile boolean playing;
        private volatile long position;
        private long since;

        /** Carries a call out on the main thread, in order; a released player takes no more. */
        private void post(Runnable call) {
            if (!released)
                handler.post(call);
        }

        private void advance() {
            long now = SystemClock.uptimeMillis();
            position += now - since;
            since = now;
        }

        @Override
        public void cueVideo(String id) {
            post(() -> {
                stop();
                videoId = id;
                position = 0;
                started = false;
                if (state != null)
                    state.onLoading();
                if (state != null)
                    state.onLoaded(id);
            });
        }

        @Override
        public void play() {
            post(() -> {
                if (playing || videoId == null)
                    return;
                playing = true;
                since = SystemClock.uptimeMillis();
                handler.postDelayed(tick, 100);
                if (!started && state != null)
                    state.onVideoStarted();
                started = true;
                if (playback != null)
                    playback.onPlaying();
            });
        }

        @Override
        public void pause() {
            post(() -> {
                if (stop() && playback != null)
                    playback.onPaused();
            });
        }

        private boolean stop() {
            if (!playing)
                return false;
            advance();
            playing = false;
            handler.removeCallbacks(tick);
            return true;
        }

        @Override
        public void seekToMillis(int ms) {
            post(() -> {
                if (playing)
                    advance();
                position = ms;
                if (playback != null)
                    playback.onSeekTo(ms);
            });
        }

        @Override
        public int getDurationMillis() {
            return 0;
        }

        @Override
        public int getCurrentTimeMillis() {
            return (int) position;
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void release() {
            released = true;
            playing = false;
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playback = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            state = listener;
        }
    }
}
