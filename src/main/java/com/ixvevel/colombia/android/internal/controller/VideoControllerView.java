/*
 * Builds one bottom-left row of three buttons. Once setupControls makes this view their listener,
 * a click calls mediaControl and then show, which redraws the icons from its state and posts a
 * delayed hide to the main-looper handler. Fullscreen taps skip show, so they neither redraw nor
 * restart the timer. mediaControl must be set before any click or show, since every one of these
 * paths reads it.
 */
package com.ixvevel.colombia.android.internal.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvevel.colombia.android.R;
import com.ixvevel.colombia.android.commons.CommonUtil;

/**
 * The fullscreen video controls: play/pause, mute and fullscreen buttons in one row. They act on
 * mediaControl, show for three seconds after each use, and hide on message 1 of handler. They
 * start hidden, as the player may not be bound yet, and read its state only while shown.
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener, Handler.Callback {
    /**
     * The only message code posted here; handleMessage hides the view on whatever message arrives.
     */
    private static final int HIDE = 1;
    private static final long SHOW_TIME = 3000;

    public MediaPlayerControl mediaControl;
    public final View fullscreenButton;
    public final ImageView fullscreenIcon;
    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    private final ImageButton playPauseButton;
    private final ImageButton muteButton;

    /** What the controls drive: the inline VastVideoView or the fullscreen VideoActivity. */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        boolean isPlaying();

        boolean isFullscreen();

        void toggleFullscreen();

        boolean isMuted();

        void mute();

        void unmute();

        void setPauseMode(CommonUtil.VideoPauseMode pauseMode);
    }

    public VideoControllerView(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        playPauseButton = addButton(row, R.drawable.pause);
        muteButton = addButton(row, R.drawable.unmute);
        fullscreenIcon = addButton(row, R.drawable.fullscreen);
        // The fullscreen button and its icon are the same ImageButton, so clicks and icon changes
        // go to one view.
        fullscreenButton = fullscreenIcon;
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM));
        setVisibility(GONE);
    }

    private ImageButton addButton(LinearLayout row, int drawable) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(drawable);
        button.setBackgroundColor(getResources().getColor(R.color.transparent_color_45));
        // Each button is a controller_btn_size square with controller_btn_margin on its right, so
        // the row grows rightward from the bottom-left corner.
        int size = (int) getResources().getDimension(R.dimen.controller_btn_size);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = (int) getResources().getDimension(R.dimen.controller_btn_margin);
        row.addView(button, lp);
        return button;
    }

    /**
     * Until this runs the buttons have no listener and taps do nothing; call it after mediaControl
     * is set.
     */
    public void setupControls() {
        playPauseButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == playPauseButton) {
            if (mediaControl.isPlaying()) {
                mediaControl.pause();
                // Only a pause made with this button is marked USER_PAUSE; resuming sets no mode.
                mediaControl.setPauseMode(CommonUtil.VideoPauseMode.USER_PAUSE);
            } else {
                mediaControl.start();
            }
            updatePlayPauseButton();
        } else if (v == muteButton) {
            if (mediaControl.isMuted()) {
                mediaControl.unmute();
            } else {
                mediaControl.mute();
            }
            updateMuteButton();
        } else {
            mediaControl.toggleFullscreen();
            // Any view other than the two buttons counts as fullscreen; returning here skips show,
            // so the controls keep their current visibility and hide timer.
            return;
        }
        show();
    }

    public void updatePlayPauseButton() {
        if (getVisibility() == VISIBLE) {
            playPauseButton.setImageResource(mediaControl.isPlaying() ? R.drawable.pause : R.drawable.play);
        }
    }

    private void updateMuteButton() {
        muteButton.setImageResource(mediaControl.isMuted() ? R.drawable.mute : R.drawable.unmute);
    }

    public void updateFullscreenButton() {
        // show does not call this, so the fullscreen icon stays as it is until this is called.
        fullscreenIcon.setImageResource(mediaControl.isFullscreen() ? R.drawable.restore : R.drawable.fullscreen);
    }

    /** Shows the controls on top and hides them again after three seconds. */
    public void show() {
        // Visibility is set first because updatePlayPauseButton only redraws while VISIBLE.
        setVisibility(VISIBLE);
        bringToFront();
        updatePlayPauseButton();
        updateMuteButton();
        // Dropping the pending hide before posting a new one makes each call restart the full 3000
        // ms; without it, a tap at 2.5 s would still hide at 3 s.
        handler.removeMessages(HIDE);
        handler.sendEmptyMessageDelayed(HIDE, SHOW_TIME);
    }

    @Override
    public boolean handleMessage(Message msg) {
        setVisibility(GONE);
        return true;
    }
}
