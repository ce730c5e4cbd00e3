/*
 * Builds the banner once, in commit, and then moves it through its companions. show binds a
 * companion to the web view and, when audio is to play, prepares a MediaPlayer asynchronously.
 * That player's prepared, completion and error listeners are each given this view. handleMessage
 * then moves from the pre-roll to the post-roll on the main looper. The player and its fields are
 * package-private so that the helper classes that receive this view can reach them.
 */
package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixvevel.colombia.android.R;
import com.ixvevel.colombia.android.commons.COLOMBIA_PLAYER_STATE;
import com.ixvevel.colombia.android.commons.CommonUtil.AutoPlay;
import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.internal.Utils.StringUtils;
import com.ixvevel.colombia.android.vast.CompanionWebView;
import com.ixvevel.colombia.android.vast.VastSponsoredAdConfig;
import com.ixvevel.colombia.android.vast.VastSponsoredCompanion;

import java.io.IOException;

/**
 * Banner for a sponsored-audio VAST item: commit shows the pre-roll audio companion and, when the
 * item plays automatically, plays its audio; three seconds after that audio ends the post-roll
 * companion follows with its audio. The whole banner is one tap target.
 */
public final class ColombiaNativeSponsoredAdView extends FrameLayout implements Handler.Callback {
    static String LOG_TAG = "SponsoredAdView";

    Item nativeAd;
    MediaPlayer mediaPlayer;
    boolean playAudio;
    long clickTime;
    /** Message 0 starts the post-roll companion. */
    final Handler handler = new Handler(Looper.getMainLooper(), this);
    private COLOMBIA_PLAYER_STATE mediaPlayerState;
    private VastSponsoredAdConfig config;
    private VastSponsoredCompanion current;
    private CompanionWebView companionView;
    /**
     * Created along with the view, but registered with the context only once commit runs.
     */
    private final SponsoredPlaybackController playbackController = new SponsoredPlaybackController(this);

    public ColombiaNativeSponsoredAdView(Context context) {
        super(context);
    }

    public ColombiaNativeSponsoredAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setItem(Item nativeAd) {
        // A null item is ignored, and any item set before is kept.
        if (nativeAd != null) {
            this.nativeAd = nativeAd;
        }
    }

    /** Needs a NativeItem whose VAST has a sponsored extension with a pre-roll companion. */
    public final synchronized void commit() {
        // companionView stays null until the first commit, so later commits do nothing and the
        // layout, listeners and controller are set up only once.
        if (companionView == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.audio_banner_layout, this, true);
            companionView = (CompanionWebView) findViewById(R.id.web_view);
            // The cast throws ClassCastException for any Item that is not a NativeItem.
            config = ((NativeItem) nativeAd).getVastHelper().getSponsoredAdConfig();
            // Read once per view, so later companions follow the play mode as it was at commit.
            playAudio = nativeAd.getPlayMode() == AutoPlay.ON;
            setOnClickListener(new SponsoredAdClickListener(this));
            setOnTouchListener(new SponsoredTouchListener(this));
            playbackController.register(getContext());
            show(config.getPreAudioCompanion());
        }
    }

    private void show(VastSponsoredCompanion companion) {
        current = companion;
        companion.initialize(companionView);
        // A player is made only when auto-play is on and the companion has an audio source.
        // Otherwise only the companion's web content shows.
        if (playAudio && !StringUtils.isEmpty(companion.getAudioSrc())) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new SponsoredPreparedListener(this, mediaPlayer));
            mediaPlayer.setOnCompletionListener(new SponsoredCompletionListener(this));
            mediaPlayer.setOnErrorListener(new SponsoredErrorListener(this));
            try {
                mediaPlayer.setDataSource(companion.getAudioSrc());
                // prepareAsync returns at once; SponsoredPreparedListener was handed this player
                // for when preparing ends.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                Log.error(LOG_TAG, "Cannot play " + companion.getAudioSrc(), e);
                // After a failed data source the player is freed and the field nulled, so the
                // companion stays on screen without sound.
                releaseMediaPlayer();
            }
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // The message's code is not checked, so any message sent to this handler leads here.
        VastSponsoredCompanion post = config.getPostAudioCompanion();
        // The check against current keeps a repeated message from restarting the post-roll. With
        // no post-roll the banner stays on the pre-roll.
        if (post != null && current != post) {
            show(post);
        }
        // True marks the message as handled, so the Handler does nothing more with it.
        return true;
    }

    /** Taps on the companion go to this banner. */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event is taken, not only taps, so the web view gets no touch or scroll input at
        // all.
        return true;
    }

    final void setMediaPlayerState(COLOMBIA_PLAYER_STATE state) {
        mediaPlayerState = state;
    }

    final COLOMBIA_PLAYER_STATE getMediaPlayerState() {
        return mediaPlayerState;
    }

    final void releaseMediaPlayer() {
        // The null check makes a second call harmless, and clearing the field lets show and the
        // listeners tell that no player exists.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
