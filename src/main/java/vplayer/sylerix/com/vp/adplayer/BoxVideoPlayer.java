/*
 * Creates a new MediaPlayer for each path and prepares it asynchronously. Until onPrepared sets
 * isPrepared, play() and seekTo() only record playWhenPrepared and seekWhenPrepared, which
 * onPrepared then applies, the seek before the play. The surface callbacks attach or detach the
 * display, whichever arrives first, the player or the surface. Registered PlayerCallbacks hear
 * play, resume, pause, completion and error. stopPlayback releases the player and resets all
 * pending state.
 */
package vplayer.sylerix.com.vp.adplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * The plain IMAVideoPlayer: a SurfaceView showing an android.media.MediaPlayer. play() and seekTo()
 * before the stream is prepared take effect once it is.
 */
public class BoxVideoPlayer extends SurfaceView implements IMAVideoPlayer, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final ArrayList<PlayerCallback> callbacks = new ArrayList<PlayerCallback>();
    private MediaPlayer mediaPlayer = null;
    private SurfaceHolder surfaceHolder = null;
    private boolean isPrepared = false;
    private boolean playWhenPrepared = false;
    /**
     * Tells a first start from a later one, so callbacks get onPlay once per loaded path and
     * onResume after that.
     */
    private boolean hasStarted = false;
    /**
     * 0 means no pending seek, since onPrepared skips a seek to 0.
     */
    private int seekWhenPrepared = 0;

    public BoxVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void addPlayerCallback(PlayerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removePlayerCallback(PlayerCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void setVideoPath(String path) {
        // Releases any earlier player and clears its pending play and seek, so each path starts
        // from a fresh state.
        stopPlayback();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(path));
            if (surfaceHolder != null)
                mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad path or data source takes the same route as a playback error: the player is
            // released and the callbacks hear onError.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void play() {
        if (!isPrepared) {
            playWhenPrepared = true;
        } else if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            for (PlayerCallback callback : callbacks) {
                if (hasStarted) callback.onResume();
                else callback.onPlay();
            }
            hasStarted = true;
        }
    }

    @Override
    public void pause() {
        // Cleared even before preparation, so a pause cancels a play() made while the stream is
        // loading.
        playWhenPrepared = false;
        if (isPlaying()) {
            mediaPlayer.pause();
            for (PlayerCallback callback : callbacks)
                callback.onPause();
        }
    }

    @Override
    public void seekTo(int milliseconds) {
        if (isPrepared) mediaPlayer.seekTo(milliseconds);
        else seekWhenPrepared = milliseconds;
    }

    @Override
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPrepared = playWhenPrepared = hasStarted = false;
        seekWhenPrepared = 0;
    }

    /**
     * Taps reach the player's click listener only while controls are enabled.
     */
    @Override
    public void enablePlaybackControls() {
        setEnabled(true);
    }

    @Override
    public void disablePlaybackControls() {
        setEnabled(false);
    }

    @Override
    public int getCurrentPosition() {
        // Before preparation this reports the pending seek, e.g. 5000 after seekTo(5000), so a
        // caller sees the position it asked for.
        return isPrepared ? mediaPlayer.getCurrentPosition() : seekWhenPrepared;
    }

    @Override
    public int getDuration() {
        return isPrepared ? mediaPlayer.getDuration() : 0;
    }

    public boolean isPlaying() {
        return isPrepared && mediaPlayer.isPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        // The seek happens before play(), so a pending start begins at the requested position.
        if (seekWhenPrepared != 0)
            mp.seekTo(seekWhenPrepared);
        if (playWhenPrepared)
            play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        for (PlayerCallback callback : callbacks)
            callback.onCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlayback();
        for (PlayerCallback callback : callbacks)
            callback.onError();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // If setVideoPath ran before the surface existed, the display is attached here.
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(null);
    }
}
