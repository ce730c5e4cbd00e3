package com.ixvevel.colombia.android.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixvevel.colombia.android.R;
import com.ixvevel.colombia.android.commons.COLOMBIA_PLAYER_STATE;
import com.ixvevel.colombia.android.commons.USER_ACTION;
import com.ixvevel.colombia.android.internal.Utils.StringUtils;
import com.ixvevel.colombia.android.internal.views.CloseableLayout;
import com.ixvevel.colombia.android.network.TrackingUtil;
import com.ixvevel.colombia.android.vast.CompanionWebView;
import com.ixvevel.colombia.android.vast.VastCompanionAdConfig;
import com.ixvevel.colombia.android.vast.VastSponsoredAdConfig;
import com.ixvevel.colombia.android.vast.VastSponsoredCompanion;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Fullscreen ad for the item in the "item" extra. A VAST video plays in a VideoView with a skip
 * button and a countdown; a VAST whose sponsored extension has a pre-roll audio companion plays
 * that audio while the companion shows. When playback ends the VAST's companion shows as an end
 * card. The result Intent carries the last event ("action", an ActionType name, with its extras)
 * and how the ad was closed ("userAction", a USER_ACTION name).
 */
public class InterstitialActivity extends Activity implements Handler.Callback {
    static String TAG = "InterstitialActivity";

    NativeItem item;
    Item nativeAd;
    /** The end card; null when the VAST has no companion. */
    VastCompanionAdConfig nativeVideoAd;
    VideoView videoView;
    /** The video view as the player that VideoPreparedListener seeks and starts. */
    VideoView videoPlayer;
    MediaPlayer mediaPlayer;
    COLOMBIA_PLAYER_STATE playerState;
    int currentPosition;
    int savedPosition;
    float downX;
    float downY;
    Dialog progressDialog;
    ScheduledExecutorService scheduler;
    ProgressUpdater progressUpdater;
    /** Message 0: the ad closes on its own. */
    Handler timeoutHandler;
    /** Each message updates the countdown. */
    Handler messageHandler;
    private CompanionWebView companionView;
    private TextView countdown;
    private InterstitialPlaybackController playbackController;
    private final Intent result = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (NativeItem) getIntent().getSerializableExtra("item");
        nativeAd = item;
        nativeVideoAd = item.getVastHelper().getCompanionAdConfig();
        setContentView(R.layout.companion_video_layout);
        CloseableLayout layout = (CloseableLayout) findViewById(R.id.interstitial_layout);
        layout.closeListener = new InterstitialCloseListener(this);
        videoView = (VideoView) findViewById(R.id.videoview);
        companionView = (CompanionWebView) findViewById(R.id.web_view);
        timeoutHandler = new Handler(Looper.getMainLooper(), this);
        messageHandler = new Handler(Looper.getMainLooper(), this);
        playbackController = new InterstitialPlaybackController(this);

        Button skip = new Button(this);
        skip.setText(R.string.skip_ad);
        skip.setOnClickListener(new InterstitialSkipListener(this));
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        skipParams.bottomMargin = (int) getResources().getDimension(R.dimen.skip_btn_bottom);
        layout.addView(skip, skipParams);
        countdown = new TextView(this);
        countdown.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams countdownParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        countdownParams.leftMargin = (int) getResources().getDimension(R.dimen.progress_btn_left_margin);
        countdownParams.bottomMargin = (int) getResources().getDimension(R.dimen.progress_btn_bottom_margin);
        layout.addView(countdown, countdownParams);

        VastSponsoredAdConfig sponsored = item.getVastHelper().getSponsoredAdConfig();
        VastSponsoredCompanion audio = sponsored == null ? null : sponsored.getPreAudioCompanion();
        if (audio != null && !StringUtils.isEmpty(audio.getAudioSrc())) {
            playAudio(audio);
        } else {
            playVideo(item.getVastHelper().getMediaFileUrl());
        }
    }

    private void playVideo(String url) {
        videoPlayer = videoView;
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));
        videoView.setOnTouchListener(new InterstitialTouchListener(this, "pre", true));
        progressDialog = ProgressDialog.show(this, null, null, true);
        videoView.setVideoURI(Uri.parse(url));
    }

    private void playAudio(VastSponsoredCompanion audio) {
        videoView.setVisibility(View.GONE);
        companionView.setVisibility(View.VISIBLE);
        audio.initialize(companionView);
        companionView.setOnTouchListener(new InterstitialTouchListener(this, "pre", true));
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new InterstitialPreparedListener(this, mediaPlayer));
        mediaPlayer.setOnCompletionListener(new InterstitialCompletionListener(this));
        mediaPlayer.setOnErrorListener(new InterstitialErrorListener(this));
        try {
            mediaPlayer.setDataSource(audio.getAudioSrc());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            resetTimeout(1000);
        }
    }

    @Override
    protected void onPause() {
        playbackController.onPause();
        currentPosition = savedPosition;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playbackController.onResume();
    }

    @Override
    protected void onDestroy() {
        cleanUp();
        super.onDestroy();
    }

    final void startProgressUpdates() {
        scheduler.scheduleAtFixedRate(new InterstitialMessageTask(this), 0, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * Updates the countdown to the end of the video. The first update, as the video starts, sends
     * the VAST impression; each quartile's trackers are sent once, as the video passes it.
     */
    final class ProgressUpdater implements Runnable {
        private boolean impressed;
        /** Quartiles tracked, 0 to 3. */
        private int quartile;

        @Override
        public void run() {
            int duration = videoView.getDuration();
            int remaining = (duration - videoView.getCurrentPosition() + 999) / 1000;
            countdown.setText(remaining > 0 ? remaining + "s" : "");
            if (!impressed) {
                impressed = true;
                TrackingUtil.fireTrackers(item.getVastHelper().getImpressionTrackerUrl(), 5, "VAST impression tracked.");
            }
            if (duration > 0 && quartile < 3 && videoView.getCurrentPosition() * 4L >= (quartile + 1L) * duration) {
                quartile++;
                // Trackers of type 3, 4 and 5: the first quartile, the midpoint, the third quartile.
                TrackingUtil.fireTrackers(item.getVastHelper().getVastTrackingByType(quartile + 2), 5, "quartile tracked.");
            }
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.getTarget() == timeoutHandler) {
            closeAd(USER_ACTION.AUTO_CLOSED);
        } else if (progressUpdater != null) {
            progressUpdater.run();
        }
        return true;
    }

    final void resetTimeout(long ms) {
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, ms);
    }

    /** Playback is over: the end card shows, if there is one, and a tap on it is a click-through. */
    final void onPlaybackFinished() {
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        countdown.setText("");
        if (nativeVideoAd != null && nativeVideoAd.getVastResource() != null) {
            videoView.setVisibility(View.GONE);
            companionView.setVisibility(View.VISIBLE);
            nativeVideoAd.getVastResource().initializeWebView(companionView);
            companionView.setOnTouchListener(new InterstitialTouchListener(this, "post",
                    !StringUtils.isEmpty(nativeVideoAd.getClickThroughUrl())));
        }
    }

    /** The video ended: the end card shows, or without one the ad closes. */
    final void handleVideoCompletion() {
        onPlaybackFinished();
        if (nativeVideoAd == null) {
            closeAd(USER_ACTION.AUTO_CLOSED);
        }
    }

    /** A click opens the VAST click-through URL; the event goes into the result. */
    final void handleAction(ActionType action, Bundle extras) {
        if (action == ActionType.CLICK) {
            String url = item.getVastHelper().getClickThroughUrl();
            if (!StringUtils.isEmpty(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
        notifyAction(action, extras);
    }

    final void notifyAction(ActionType action, Bundle extras) {
        result.putExtra("action", action.name());
        if (extras != null) {
            result.putExtras(extras);
        }
        setResult(RESULT_OK, result);
    }

    final void closeAd(USER_ACTION action) {
        cleanUp();
        result.putExtra("userAction", action.name());
        setResult(RESULT_OK, result);
        finish();
    }

    /** Stops the players, the countdown and the timeout. */
    final void cleanUp() {
        timeoutHandler.removeMessages(0);
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        videoView.stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
