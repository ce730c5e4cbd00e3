/*
 * Shows a video ad full screen, with a playback controller, an optional call-to-action button and
 * a play icon overlay. onCreate reads the video URI, the item and the CTA URL from the launching
 * intent, binds MediaPlayerService, builds the views and wires the controller to this activity.
 * Playback starts in startPlayback, which returns early unless both a player and a valid surface
 * from the TextureView are present. As the controller's MediaPlayerControl, the activity forwards
 * calls to the player. As the player's Callbacks, it shows a dimmed replay overlay on pause or
 * completion. Back, or destruction without Back, releases the player, the service binding, audio
 * focus and the ad tracker.
 */
package com.ixvevel.colombia.android.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvevel.colombia.android.R;
import com.ixvevel.colombia.android.commons.CommonUtil;
import com.ixvevel.colombia.android.internal.Utils.ContextListener;
import com.ixvevel.colombia.android.internal.Utils.StringUtils;
import com.ixvevel.colombia.android.internal.controller.MediaPlayerService;
import com.ixvevel.colombia.android.internal.controller.VideoControllerView;

@TargetApi(16)
public class VideoActivity
extends Activity
implements TextureView.SurfaceTextureListener,
VideoControllerView.MediaPlayerControl,
VideoPlayer.Callbacks {
    /**
     * Set to this activity in onCreate and used for resources and view construction.
     */
    Context context;
    FrameLayout rootLayout;
    TextureView textureView;
    private ProgressBar progressBar;
    private Button ctaButton;
    private ImageView playIcon;
    VideoControllerView controller;
    private Surface surface;
    private String ctaUrl;
    private Uri videoUri;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Kept as a field so the same listener can be detached and reattached when the overlay,
     * disableRootClick or enableRootClick change how root taps are handled.
     */
    View.OnClickListener rootClickListener = new SurfaceClickListener(this);

    /**
     * No method in this class ever sets this to a non-null value. The MediaPlayerControl methods
     * use it without a null check, so they must not run before it is set or after Back clears it.
     */
    VideoPlayer player;
    Item item;
    MediaPlayerService playerService;
    /**
     * Registered in onCreate. Back unregisters it and sets it to null, and onDestroy treats null
     * as meaning release has already happened.
     */
    private ContextListener adTracker;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setContentView, which initViews calls; Android rejects window features
        // requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN hides the status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioFocusListener(this);
        videoUri = getIntent().getData();
        item = (Item) getIntent().getSerializableExtra("item");
        ctaUrl = getIntent().getStringExtra("ctaurl");

        // The connection object is already non-null here because field initializers run before
        // onCreate.
        bindPlayerService();
        initViews();
        // Depends on initViews having created the controller.
        attachController();

        adTracker = new AdTracker(this);
        adTracker.register(context);
    }

    private void bindPlayerService() {
        Intent intent = new Intent();
        intent.setClass(this, MediaPlayerService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void addCtaButton() {
        ctaButton = new Button(context);
        ctaButton.setBackgroundResource(R.drawable.transparent_bg);
        ctaButton.setTextColor(getResources().getColor(R.color.color_white));
        ctaButton.setTypeface(Typeface.SERIF);
        ctaButton.setTextSize(14);
        final String cta = item.getCtaText();
        // If either the text or the URL is empty, the button is hidden but still added, so later
        // layout changes to ctaButton never meet a null.
        if (StringUtils.isEmpty(cta) || StringUtils.isEmpty(ctaUrl)) {
            ctaButton.setVisibility(View.GONE);
        } else {
            ctaButton.setText(cta);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.topMargin = (int) context.getResources().getDimension(R.dimen.cta_pause_margin_top);
        rootLayout.addView(ctaButton, lp);
        ctaButton.setOnClickListener(new CtaClickListener(this));
    }

    private ServiceConnection serviceConnection = new PlayerServiceConnection(this);

    /**
     * Sets mediaControl before the fullscreen check so that check can query this activity.
     * isFullscreen always returns true here, so the fullscreen button is updated whenever its
     * views exist.
     */
    private void attachController() {
        controller.mediaControl = this;
        controller.updatePlayPauseButton();
        if (controller.fullscreenButton != null && controller.fullscreenIcon != null
                && controller.mediaControl != null && controller.mediaControl.isFullscreen()) {
            controller.updateFullscreenButton();
        }
        controller.setupControls();
    }

    private void initViews() {
        this.rootLayout = new FrameLayout(this);
        this.rootLayout.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(this.rootLayout, rootLayoutParams);
        // With attachToRoot true, inflate returns rootLayout, so findViewById searches the whole
        // root for the progress bar.
        progressBar = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.full_screen_progress_bar,
                rootLayout, true).findViewById(R.id.fsProgress);
        this.textureView = new TextureView(this);
        FrameLayout.LayoutParams surfaceLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceLayoutParams.gravity = Gravity.CENTER;
        textureView.setLayoutParams(surfaceLayoutParams);
        // Surface availability drives playback, through onSurfaceTextureAvailable and then
        // startPlayback.
        textureView.setSurfaceTextureListener(this);
        controller = new VideoControllerView(this);
        FrameLayout.LayoutParams controlParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        controlParams.gravity = Gravity.BOTTOM;
        controlParams.bottomMargin = CommonUtil.dpToPx(10, context);
        controlParams.leftMargin = CommonUtil.dpToPx(10, context);
        controller.setLayoutParams(controlParams);
        // Children are drawn in the order they are added, so the texture view covers the
        // controller until a later bringToFront changes the order.
        rootLayout.addView(controller);
        rootLayout.addView(textureView);
        addCtaButton();
        playIcon = new ImageView(context);
        playIcon.setBackgroundColor(Color.LTGRAY);
        // Replaces the light gray color set on the line above with the play drawable.
        playIcon.setBackgroundResource(R.drawable.bigplay);
        FrameLayout.LayoutParams playIconlp = new FrameLayout.LayoutParams((int) this.context
                .getResources().getDimension(R.dimen.pause_icon_size), (int) this.context
                .getResources().getDimension(R.dimen.pause_icon_size));
        playIconlp.gravity = Gravity.CENTER;
        // Stays hidden until showReplayOverlay reveals it on pause or completion.
        playIcon.setVisibility(View.GONE);
        rootLayout.addView(playIcon, playIconlp);

        this.rootLayout.setOnClickListener(rootClickListener);
    }

    /**
     * Undoes showReplayOverlay by returning the CTA to the top with the pause margin and hiding
     * the play icon.
     */
    final void updateCtaLayout() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.topMargin = (int) context.getResources().getDimension(R.dimen.cta_pause_margin_top);
        ctaButton.setLayoutParams(lp);
        playIcon.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizing needs the player, so a configuration change before a player exists only updates
        // the base layout.
        if (null != player) {
            FrameLayout.LayoutParams surfaceLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            surfaceLayoutParams.gravity = Gravity.CENTER;
            textureView.setLayoutParams(surfaceLayoutParams);
            CommonUtil.resizeVideoView(context, this.textureView, this.player, null);
        }
    }

    /**
     * Called once the surface is valid and does nothing until both player and surface exist. It
     * attaches the surface, sizes the view and resumes playback unless the user paused. In every
     * case it then shows the controller and registers this activity for player callbacks.
     */
    final void startPlayback() {
        if (null == player || null == surface)
            return;
        try {
            // A failure to get audio focus is only printed, so playback still proceeds.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        player.setSurface(surface);
        CommonUtil.resizeVideoView(context, this.textureView, this.player, null);
        // Gives the player this screen's progress bar and shows it at once if the player is still
        // loading.
        if (progressBar != null) {
            player.progressBar = progressBar;
            if (player.loadingView.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
            }
        }
        // Under USER_PAUSE the surface is attached but playback is not resumed, so a pause made in
        // onStop or onWindowFocusChanged survives surface recreation.
        if (player.pauseMode != CommonUtil.VideoPauseMode.USER_PAUSE) {
            player.setVolume(1, 1);
            textureView.setAlpha(1);
            updateCtaLayout();
            // A completed, stopped video goes through play(); every other case goes through
            // start().
            if (!player.isPlaying() && player.pauseMode == CommonUtil.VideoPauseMode.COMPLETED) {
                player.play();
            } else {
                player.start();
            }
            rootLayout.setOnClickListener(rootClickListener);
            textureView.bringToFront();
        }
        controller.show();
        // Set last, so pause and completion callbacks reach this activity only once it is fully
        // wired.
        player.callbacks = this;
    }

    @Override
    public void onBackPressed() {
        // Any exception is printed and skips the remaining release steps, but super.onBackPressed
        // still runs and closes the screen. unbindService throws if the service is not bound.
        try {
            if (player != null) {
                player.mute();
                player.callbacks = null;
                player = null;
            }
            unbindService(serviceConnection);
            // Focus is abandoned with the same listener that requested it, since Android matches
            // the request by listener.
            audioManager.abandonAudioFocus(audioFocusListener);
            adTracker.unregister(context);
            adTracker = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * A screen closed without Back, as when the system finishes it, releases here what Back
     * releases. After Back, adTracker is null and nothing is left to release.
     */
    @Override
    protected void onDestroy() {
        if (adTracker != null) {
            try {
                // Matches the release done by Back, except that adTracker is not cleared, since
                // the activity is ending anyway.
                if (player != null) {
                    player.mute();
                    player.callbacks = null;
                    player = null;
                }
                unbindService(serviceConnection);
                audioManager.abandonAudioFocus(audioFocusListener);
                adTracker.unregister(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Marks the pause as USER_PAUSE so that returning to the screen does not resume playback
        // on its own. Unlike pause(), this path does not call trackPause.
        if (null != player && player.isPlaying()) {
            player.pause();
            player.pauseMode = CommonUtil.VideoPauseMode.USER_PAUSE;
            controller.updatePlayPauseButton();
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing window focus while playing has the same effect as onStop: pause, USER_PAUSE and a
        // refreshed button.
        if (!hasFocus && null != player && player.isPlaying()) {
            player.pause();
            player.pauseMode = CommonUtil.VideoPauseMode.USER_PAUSE;
            controller.updatePlayPauseButton();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Keep recreating the surface until a valid one is obtained
        surface = new Surface(surfaceTexture);
        while (!surface.isValid()) {
            surface = new Surface(surfaceTexture);
        }
        startPlayback();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false tells Android not to release the SurfaceTexture itself when the texture
        // view is torn down.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public final void start() {
        // Controller play requests go to player.play(), not player.start(), which startPlayback
        // uses for non-completed resumes.
        this.player.play();
    }

    @Override
    public final void pause() {
        // Unlike the automatic pauses in onStop and onWindowFocusChanged, a controller pause is
        // also reported to the event tracker.
        this.player.pause();
        this.player.eventTracker.trackPause();
    }

    @Override
    public final int getCurrentPosition() {
        return this.player.getCurrentPosition();
    }

    @Override
    public final int getDuration() {
        return this.player.getDuration();
    }

    @Override
    public final boolean isPlaying() {
        return this.player.isPlaying();
    }


    @Override
    public final boolean isFullscreen() {
        // This screen is always full screen, so the controller's fullscreen toggle acts as an
        // exit.
        return true;
    }

    @Override
    public final void toggleFullscreen() {
        // Exits through the Back path, so the same release steps run.
        this.onBackPressed();
    }

    @Override
    public final boolean isMuted() {
        return this.player.muted;
    }

    @Override
    public final void mute() {
        this.player.mute();
    }

    @Override
    public final void unmute() {
        this.player.unmute();
    }

    @Override
    public final void setPauseMode(CommonUtil.VideoPauseMode pauseMode) {
        this.player.pauseMode = pauseMode;
    }

    @Override
    public final void disableRootClick() {
        this.rootLayout.setOnClickListener(null);
        // Drops any pending message with what 1 and queues a single new one to run immediately, so
        // repeated calls do not stack messages.
        Message message = this.controller.handler.obtainMessage(1);
        this.controller.handler.removeMessages(1);
        this.controller.handler.sendMessageDelayed(message, 0L);
    }

    @Override
    public final void enableRootClick() {
        this.rootLayout.setOnClickListener(rootClickListener);
    }

    @Override
    public final void restoreVolume() {
        // Restores full volume on both channels and then shows the controller.
        this.player.setVolume(1.0f, 1.0f);
        this.controller.show();
    }

    @Override
    public final void onVideoPaused() {
        this.showReplayOverlay();
        // The play icon resumes playback; onVideoCompleted instead wires it to replay.
        playIcon.setOnClickListener(new PlayIconResumeListener(this));
    }

    @Override
    public final void onVideoCompleted() {
        this.showReplayOverlay();
        // Same overlay as a pause, but the play icon replays the video.
        playIcon.setOnClickListener(new PlayIconReplayListener(this));
    }

    /**
     * Dims the video to half opacity and moves the CTA to the center with the play margin. Root
     * taps are disabled while it shows, so only the play icon and the CTA respond. updateCtaLayout
     * reverses the CTA and icon changes when playback resumes through startPlayback.
     */
    private void showReplayOverlay() {
        this.textureView.setAlpha(0.5f);
        this.rootLayout.setOnClickListener(null);
        playIcon.setVisibility(View.VISIBLE);
        playIcon.bringToFront();
        FrameLayout.LayoutParams ctaViewPause = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ctaViewPause.gravity = Gravity.CENTER;
        ctaViewPause.topMargin = (int) context.getResources().getDimension(R.dimen.cta_play_margin_top);
        ctaButton.setLayoutParams(ctaViewPause);
    }
}
