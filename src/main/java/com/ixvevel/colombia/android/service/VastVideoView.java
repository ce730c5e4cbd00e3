/*
 * Plays a VAST video ad inline inside a host RelativeLayout. It builds a black frame holding a
 * thumbnail, a play button, a spinner and a TextureView. It binds MediaPlayerService once the
 * texture's surface exists, and VideoServiceConnection then creates the VideoPlayer it drives.
 * Player callbacks and user actions fire VAST tracking URLs. Scroll changes auto-pause or
 * auto-resume the video, and activity pause/resume and release manage the player's life. setItem
 * must run before attachToParent, since the thumbnail loader and the connection read mediaFileUrl.
 */
package com.ixvevel.colombia.android.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvevel.colombia.android.R;
import com.ixvevel.colombia.android.commons.CommonUtil;
import com.ixvevel.colombia.android.commons.CommonUtil.VideoErrorMode;
import com.ixvevel.colombia.android.commons.CommonUtil.VideoPauseMode;
import com.ixvevel.colombia.android.internal.ColombiaConfig;
import com.ixvevel.colombia.android.internal.controller.MediaPlayerService;
import com.ixvevel.colombia.android.internal.controller.VideoControllerView;

@TargetApi(Build.VERSION_CODES.KITKAT)
final class VastVideoView implements TextureView.SurfaceTextureListener, VideoControllerView.MediaPlayerControl, VideoPlayer.PlaybackListener {

    private static final String TAG = "BaseVideoView";
    RelativeLayout parentLayout;
    View anchorView;
    FrameLayout container;
    Context context;
    TextureView textureView;
    /**
     * item, vastHelper and mediaFileUrl are set together by setItem and read by tracking,
     * thumbnail loading and the fullscreen intent.
     */
    Item item;
    VASTHelper vastHelper;
    String mediaFileUrl;
    com.ixvevel.colombia.android.internal.Utils.VisibilityUtil.VisibilityChecker visibilityChecker;
    /**
     * Wraps the current SurfaceTexture; it is replaced, and the old one released, whenever a new
     * texture becomes available.
     */
    Surface surface;
    ImageView thumbView;
    ImageView pauseButton;
    ProgressBar progressBar;
    /**
     * True from launching the fullscreen activity until the next onActivityResume; isFullscreen
     * also requires a player.
     */
    private boolean inFullscreen;

    /**
     * parentLayout and anchorView must be non-null: attachToParent, release and the scroll check
     * all dereference them.
     */
    public VastVideoView(Context context, RelativeLayout parentLayout, View anchorView) {
        this.context = context;
        this.parentLayout = parentLayout;
        this.anchorView = anchorView;
        visibilityChecker = new com.ixvevel.colombia.android.internal.Utils.VisibilityUtil.VisibilityChecker();
    }

    /**
     * Leaves parentLayout and anchorView null, so updateAutoPause returns early and attachToParent
     * or release would fail until they are set.
     */
    private VastVideoView(Context context) {
        this.context = context;
        visibilityChecker = new com.ixvevel.colombia.android.internal.Utils.VisibilityUtil.VisibilityChecker();
    }

    /**
     * The cast requires a NativeItem; the media URL is copied here because the thumbnail loader
     * and service connection read the field rather than the helper.
     */
    protected final void setItem(Item item) {
        this.item = item;
        vastHelper = ((NativeItem) item).getVastHelper();
        mediaFileUrl = vastHelper.getMediaFileUrl();
    }

    public final void attachToParent() {
        CommonUtil.prepareLayout(context, parentLayout);
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        View view = LayoutInflater.from(context).inflate(R.layout.video_layout, container, true);

        thumbView = (ImageView) view.findViewById(R.id.thumb);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool lets
            // thumbnail loads from several views run in parallel.
            new ThumbnailLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ThumbnailLoader().execute();
        }

        pauseButton = (ImageView) view.findViewById(R.id.pauseImg);
        pauseButton.setBackgroundResource(R.drawable.bigplay);
        progressBar = (ProgressBar) view.findViewById(R.id.pbHeaderProgress);
        textureView = new TextureView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // Registering this class as the listener is what starts playback setup: the service is
        // bound only from onSurfaceTextureAvailable, after the TextureView is laid out.
        textureView.setSurfaceTextureListener(this);
        container.addView(textureView, layoutParams);
        container.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The container wraps its content and is centred in the host layout.
        rlLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        parentLayout.addView(container, rlLP);
        // Scroll changes drive auto-pause; release removes this listener again.
        parentLayout.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

    }
    
    /**
     * Builds the same view tree as attachToParent, but skips prepareLayout and does not register
     * the scroll listener.
     */
    private void buildVideoLayout(){
    	container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        View view = LayoutInflater.from(context).inflate(R.layout.video_layout, container, true);

        thumbView = (ImageView) view.findViewById(R.id.thumb);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new ThumbnailLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ThumbnailLoader().execute();
        }

        pauseButton = (ImageView) view.findViewById(R.id.pauseImg);
        pauseButton.setBackgroundResource(R.drawable.bigplay);
        progressBar = (ProgressBar) view.findViewById(R.id.pbHeaderProgress);
        textureView = new TextureView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        textureView.setSurfaceTextureListener(this);
        container.addView(textureView, layoutParams);
        container.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        parentLayout.addView(container, rlLP);
    }

    /**
     * Field initializers run before the constructor body, so both listeners exist before
     * attachToParent registers them.
     */
    ViewTreeObserver.OnScrollChangedListener scrollListener = new ScrollChangeListener(this);

    View.OnClickListener clickListener = new PlayClickListener(this);

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // On the first surface, binding creates the player, which uses this Surface. On later
        // surfaces the old Surface is released and the existing player is pointed at the new one.
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = new Surface(surface);
        if (player == null) {
            bindPlayerService();
        } else {
            player.setSurface(this.surface);
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself; the wrapping
        // Surface is released only when a later texture replaces it.
        return false;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    // Entry point for the scroll listener.
    static void handleScrollChanged(VastVideoView videoView) {
        videoView.updateAutoPause();
    }

    /**
     * Playback is allowed only while the host is visible, both host and anchor are attached, and
     * visibilityChecker accepts the host with threshold 60. Only AUTO_PAUSE is resumed, so a
     * user-paused or unstarted video is never started by scrolling. A playing video that scrolls
     * away is paused and marked AUTO_PAUSE, which is what later lets it resume. For example, a
     * user pause scrolled off and back stays paused. anchorView is not null-checked, so it must be
     * set whenever parentLayout is.
     */
    private void updateAutoPause() {
        if (parentLayout != null && player != null && visibilityChecker != null) {
            boolean shouldPlay = parentLayout.getVisibility() == View.VISIBLE && parentLayout.getParent() != null
                    && anchorView.getParent() != null && visibilityChecker.isVisible(parentLayout, 60);
            if (shouldPlay) {
                if (player.pauseMode == VideoPauseMode.AUTO_PAUSE) {
                    // Resuming:
                    player.start();
                    // The player is restarted directly instead of through start(), so scroll
                    // resumes fire no tracking event.
                    player.pauseMode = VideoPauseMode.NONE;
                }

            } else if (player.isPlaying()) {
                player.pause();
                player.pauseMode = VideoPauseMode.AUTO_PAUSE;
            }
        }
    }

    private void rebindPlayerService() {
        Intent intent = new Intent();
        intent.setClass(context, MediaPlayerService.class);
        // BIND_AUTO_CREATE creates the service if needed. serviceBound records whether the bind
        // was accepted, so release unbinds only in that case.
        serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void bindPlayerService() {
        Intent intent = new Intent();
        intent.setClass(context, MediaPlayerService.class);
        // Same bind as rebindPlayerService; the player itself appears later, in
        // VideoServiceConnection.onServiceConnected.
        serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    boolean serviceBound;
    MediaPlayerService playerService;
    /**
     * Null until the service connects and again after release; getDuration, getCurrentPosition,
     * start and pause dereference it without a check.
     */
    VideoPlayer player;

    ServiceConnection serviceConnection = new VideoServiceConnection(this);

    @Override
    public final void onAdShown() {
        CommonUtil.updateVideoLayout(container, textureView, player, thumbView);
    }

    @Override
    public final String getClickUrl() {
        // No click URL is given here; the click-through URL travels to the fullscreen activity as
        // the ctaurl extra.
        return null;
    }

    @Override
    public final void trackImpression() {
        com.ixvevel.colombia.android.network.UrlTracker.track(vastHelper.getImpressionTrackerUrl(), 5, "VAST impression tracked.");
    }

    @Override
    public final void trackFirstQuartile() {
        com.ixvevel.colombia.android.network.UrlTracker.track(vastHelper.getVastTrackingByType(3), 5, "Q1 tracked.");
    }

    @Override
    public final void trackMidpoint() {
        com.ixvevel.colombia.android.network.UrlTracker.track(vastHelper.getVastTrackingByType(4), 5, "mid Q tracked.");
    }

    @Override
    public final void trackThirdQuartile() {
        com.ixvevel.colombia.android.network.UrlTracker.track(vastHelper.getVastTrackingByType(5), 5, "Q3 tracked.");
    }

    @Override
    public final void showThumb() {
        // Restores the poster state with the play button on top, so the next tap reaches
        // PlayClickListener.
        thumbView.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        pauseButton.bringToFront();
    }

    @Override
    public final void onVideoCompleted() {
        // COMPLETED makes the next start count as a fresh play in trackVideoStart. It also makes
        // PlayClickListener send taps to fullscreen unless an error is set.
        setPauseMode(VideoPauseMode.COMPLETED);
        thumbView.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        pauseButton.bringToFront();
        com.ixvevel.colombia.android.network.UrlTracker.track(vastHelper.getVastTrackingByType(6), 5, "video completion tracked.");
    }

    @Override
    public final void onMute() {
        com.ixvevel.colombia.android.network.UrlTracker.track(vastHelper.getVastTrackingByType(7), 5, "mute mode tracked.");
    }

    @Override
    public final void onUnmute() {
        com.ixvevel.colombia.android.network.UrlTracker.track(vastHelper.getVastTrackingByType(8), 5, "unmute mode tracked.");
    }

    @Override
    public final void start() {
        // pauseMode is not changed here, so trackVideoStart sees the mode from before this start
        // and can tell a first play from a resume.
        player.start();
        thumbView.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        trackVideoStart();
    }

    @Override
    public final void trackVideoStart() {
        pauseButton.setVisibility(View.GONE);
        // NOT_STARTED or COMPLETED resets the tracker events and fires the start and creative-view
        // URLs. AUTO_PAUSE fires nothing. Any other mode, such as USER_PAUSE, fires the resume
        // URL. For example, tapping a user-paused video reports one resume, not a new start.
        if (player.pauseMode == VideoPauseMode.NOT_STARTED || player.pauseMode == VideoPauseMode.COMPLETED) {
            vastHelper.resetVtEvents();
            com.ixvevel.colombia.android.network.UrlTracker.track(vastHelper.getVastTrackingByType(2), 5, "start video tracked.");
            com.ixvevel.colombia.android.network.UrlTracker.track(vastHelper.getVastTrackingByType(1), 5, "VAST creative view tracked.");
        } else if (player.pauseMode != VideoPauseMode.AUTO_PAUSE) {
            com.ixvevel.colombia.android.network.UrlTracker.track(vastHelper.getVastTrackingByType(10), 5, "resume video tracked.");
        }

    }

    @Override
    public final void pause() {

        // pauseMode is left unchanged; callers such as onActivityPause set it themselves.
        player.pause();
        trackPause();
    }

    @Override
    public final void trackPause() {
        com.ixvevel.colombia.android.network.UrlTracker.track(vastHelper.getVastTrackingByType(9), 5, "pause video tracked.");
    }

    private void trackFullscreen() {
        com.ixvevel.colombia.android.network.UrlTracker.track(vastHelper.getVastTrackingByType(11), 5, "fullscreen mode tracked.");
    }

    @Override
    public final int getDuration() {
        return player.getDuration();
    }

    @Override
    public final int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public final boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public final boolean isFullscreen() {
        // Reflects only the flag set by startFullscreenActivity; a missing player always reads as
        // not fullscreen.
        return player != null && inFullscreen;
    }

    @Override
    public final void toggleFullscreen() {
        // While the spinner shows, the player is preparing, so taps are ignored online. Offline,
        // fullscreen opens only if the spinner is hidden and there is no error; otherwise a toast
        // is shown, including while preparing.
        if (ColombiaConfig.isNetworkAvailable(context)) {
        	if(progressBar.getVisibility() != View.VISIBLE) {
        		pauseButton.setVisibility(View.GONE);
        		startFullscreenActivity();;
        		trackFullscreen();
        		// Sound is turned on after the fullscreen activity is launched and the fullscreen
        		// event is tracked.
        		unmute();
        	}
        } else {
        	if(progressBar.getVisibility() != View.VISIBLE && player.errorMode != VideoErrorMode.ERROR) {
        		pauseButton.setVisibility(View.GONE);
        		startFullscreenActivity();
        		trackFullscreen();
        		unmute();
        	} else {
        		Toast.makeText(context, "Network is not available", Toast.LENGTH_SHORT).show();
        	}
        }
        
    }

    private void startFullscreenActivity() {
        Intent videoIntent = new Intent();
        videoIntent.setClass(context, VideoActivity.class);
        // The media URL is passed as the intent data, and the item and click-through URL as
        // extras. inFullscreen stays true until onActivityResume.
        videoIntent.setData(Uri.parse(mediaFileUrl));
        videoIntent.putExtra("item", item);
        videoIntent.putExtra("ctaurl", vastHelper.getClickThroughUrl());
        context.startActivity(videoIntent);
        inFullscreen = true;
    }

    @Override
    public final boolean isMuted() {
        return player != null && player.muted;
    }

    @Override
    public final void mute() {
        if (player != null) {
            player.mute();
        }
    }

    @Override
    public final void unmute() {
        if (player != null) {
            player.unmute();
        }
    }

    @Override
    public final void setPauseMode(VideoPauseMode pauseMode) {
        if (player != null) {
            player.pauseMode = pauseMode;
        }
    }

    public final VideoPauseMode getPauseMode() {
        if (player == null) {
            // With no player, callers see NONE rather than null.
            return VideoPauseMode.NONE;
        }
        return player.pauseMode;
    }

    /**
     * Inline playback is paused only when not in fullscreen and is marked USER_PAUSE, so scrolling
     * will not restart it and a tap resumes it. suspendPlayback runs whenever a player exists.
     */
    protected final void onActivityPause() {
        if (player != null) {

            if (player.isPlaying() && !isFullscreen()) {
                player.pause();
                setPauseMode(VideoPauseMode.USER_PAUSE);
                pauseButton.setVisibility(View.VISIBLE);
                pauseButton.bringToFront();
            }

            player.suspendPlayback();
        }
    }

    /**
     * Clears the fullscreen flag, then handles three cases. A still-playing player gets the inline
     * surface back. A stopped player that was not auto-paused is suspended and shows the play
     * button. An auto-paused one is restarted.
     */
    protected final void onActivityResume() {
        inFullscreen = false;
        if (player != null) {
            if (player.isPlaying()) {
                player.setSurface(surface);
                pauseButton.setVisibility(View.GONE);
            } else if (player.pauseMode != VideoPauseMode.AUTO_PAUSE) {
                player.suspendPlayback();
                pauseButton.setVisibility(View.VISIBLE);
                pauseButton.bringToFront();
            } else {
                player.start();
                pauseButton.setVisibility(View.GONE);
            }
            // Volume is set to zero on every resume, whichever branch ran.
            player.setVolume(0, 0);
        }
    }

    /**
     * Order: drop the scroll listener, drop the player from the service map, clear pending
     * messages with what 1, stop the executor, then stop and release the player. Nulling player
     * makes later calls act as unbound. Calling this twice does nothing more.
     */
    protected final void release() {
        parentLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        if (player != null) {
            MediaPlayerService.removeMediaPlayer(item.getUID());
            player.handler.removeMessages(1);
            player.executor.shutdown();
            player.stop();
            player.release();
            player = null;
        }
        // Unbinding is skipped when the bind was refused or has already been undone, so a second
        // call does not unbind again.
        if (serviceBound) {
            context.unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Fetches the video thumbnail off the main thread and shows it on the main thread. It is shown
     * only if the bitmap is non-null with positive width and height, and any exception while
     * setting it is logged. The spinner is hidden in every case.
     */
    final class ThumbnailLoader extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            return CommonUtil.getVideoThumbnail(mediaFileUrl);
        }

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap finalBitmap = (Bitmap) result;
            super.onPostExecute(finalBitmap);
            if (null != finalBitmap && thumbView != null && finalBitmap.getHeight() > 0 && finalBitmap.getWidth() > 0) {
                try {
                    CommonUtil.setThumbnail(finalBitmap, thumbView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            progressBar.setVisibility(View.GONE);
        }
    }


}
