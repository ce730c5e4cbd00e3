package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvevel.colombia.android.commons.CommonUtil.VideoErrorMode;
import com.ixvevel.colombia.android.commons.CommonUtil.VideoPauseMode;
import com.ixvevel.colombia.android.internal.Log;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The MediaPlayer of a VAST video item, shared by its inline VastVideoView and the fullscreen
 * VideoActivity. It is its own listener: it reports playback to the inline view (videoView),
 * which fires the VAST trackers, and to the fullscreen screen (callbacks) while one is shown.
 * While playing, message 1 of handler checks the position every 250 ms and the quartile trackers
 * run on executor.
 */
public class VideoPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, Handler.Callback {
    private static final String TAG = "VideoPlayer";
    private static final int PROGRESS = 1;

    /** What the inline view does for each playback event. */
    interface PlaybackListener {
        void onAdShown();

        String getClickUrl();

        void trackImpression();

        void trackFirstQuartile();

        void trackMidpoint();

        void trackThirdQuartile();

        void showThumb();

        void onVideoCompleted();

        void onMute();

        void onUnmute();

        void trackVideoStart();

        void trackPause();
    }

    /** What the fullscreen screen does for each playback event. */
    interface Callbacks {
        void disableRootClick();

        void enableRootClick();

        void restoreVolume();

        void onVideoPaused();

        void onVideoCompleted();
    }

    VideoPauseMode pauseMode = VideoPauseMode.NONE;
    VideoErrorMode errorMode = VideoErrorMode.NONE;
    boolean muted;
    final Handler handler = new Handler(Looper.getMainLooper(), this);
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    VastVideoView videoView;
    /** The listener that records pauses made from the fullscreen controls. */
    PlaybackListener eventTracker;
    Callbacks callbacks;
    /** Shown while preparing or buffering: the inline one, or the fullscreen one while shown. */
    ProgressBar progressBar;
    /** The inline progress bar. */
    final View loadingView;
    private boolean impressed;
    /** Quartiles tracked in the current play, 0 to 3. */
    private int quartile;

    VideoPlayer(Context context, Uri uri, ProgressBar progressBar) {
        this.progressBar = progressBar;
        this.loadingView = progressBar;
        try {
            setDataSource(context, uri);
        } catch (IOException e) {
            Log.error(TAG, "Cannot open " + uri, e);
            errorMode = VideoErrorMode.ERROR;
        }
    }

    /**
     * The first start of a prepared player tracks the impression; every start through play()
     * fires the start or resume trackers.
     */
    @Override
    public final void onPrepared(MediaPlayer mp) {
        errorMode = VideoErrorMode.NONE;
        progressBar.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        eventTracker = videoView;
        videoView.onAdShown();
        if (!impressed) {
            impressed = true;
            videoView.trackImpression();
        }
        // Inline playback is silent; the fullscreen screen turns the sound on.
        setVolume(0, 0);
        muted = true;
        play();
    }

    /** Starts or resumes through the inline view, so its start or resume trackers fire. */
    final void play() {
        videoView.start();
        pauseMode = VideoPauseMode.NONE;
    }

    @Override
    public void start() {
        super.start();
        handler.removeMessages(PROGRESS);
        handler.sendEmptyMessage(PROGRESS);
    }

    @Override
    public void pause() {
        super.pause();
        if (callbacks != null) {
            callbacks.onVideoPaused();
        }
    }

    /** Stops the position checks while the player is not playing. */
    final void suspendPlayback() {
        if (!isPlaying()) {
            handler.removeMessages(PROGRESS);
        }
    }

    final void mute() {
        setVolume(0, 0);
        if (!muted) {
            muted = true;
            videoView.onMute();
        }
    }

    final void unmute() {
        setVolume(1, 1);
        if (muted) {
            muted = false;
            videoView.onUnmute();
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (isPlaying()) {
            int duration = getDuration();
            if (duration > 0 && quartile < 3 && getCurrentPosition() * 4L >= (quartile + 1L) * duration) {
                final int reached = ++quartile;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        trackQuartile(reached);
                    }
                });
            }
            handler.sendEmptyMessageDelayed(PROGRESS, 250);
        }
        return true;
    }

    private void trackQuartile(int reached) {
        if (reached == 1) {
            videoView.trackFirstQuartile();
        } else if (reached == 2) {
            videoView.trackMidpoint();
        } else {
            videoView.trackThirdQuartile();
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        handler.removeMessages(PROGRESS);
        quartile = 0;
        videoView.onVideoCompleted();
        if (callbacks != null) {
            callbacks.onVideoCompleted();
        }
    }

    /** An error leaves the thumbnail shown; a click on it prepares again. */
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        Log.error(TAG, "what " + what + ", extra " + extra);
        errorMode = VideoErrorMode.ERROR;
        handler.removeMessages(PROGRESS);
        progressBar.setVisibility(View.GONE);
        videoView.showThumb();
        return true;
    }

    /** While buffering, the progress bar shows and the fullscreen screen ignores taps. */
    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MEDIA_INFO_BUFFERING_START) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            if (callbacks != null) {
                callbacks.disableRootClick();
            }
        } else if (what == MEDIA_INFO_BUFFERING_END) {
            progressBar.setVisibility(View.GONE);
            if (callbacks != null) {
                callbacks.enableRootClick();
            }
        }
        return false;
    }
}
