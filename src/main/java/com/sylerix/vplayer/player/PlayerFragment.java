/*
 * Plays one clip on a BoxVideoPlayer, with a MediaController and an ad player laid over it.
 * onCreateView reads the clip and its flags from the arguments and wires the views.
 * onActivityCreated then loads the preferred stream and starts playback. startPlayback runs only
 * once: it seeks, hooks up casting and hands off to the ad player. Every onPlay restarts a
 * one-second tick that keeps the status, controller, progress pings and ad cue checks up to date
 * until releasePlayer stops it and unhooks casting.
 */
package com.sylerix.vplayer.player;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.MediaRouteButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

import mobile.sylerix.til.com.core.CoreUtils;

import vplayer.sylerix.com.vp.BasePlayerFragment;
import vplayer.sylerix.com.vp.MediaController;
import vplayer.sylerix.com.vp.R;
import vplayer.sylerix.com.vp.adplayer.BoxVideoPlayer;
import vplayer.sylerix.com.vp.adplayer.IMAVideoPlayer;
import vplayer.sylerix.com.vp.adplayer.VideoPlayerWithAdPlayback;
import vplayer.sylerix.com.vp.cast.BoxCast;
import vplayer.sylerix.com.vp.playermdo.VPlayerObject;
import vplayer.sylerix.com.vp.playermdo.VPlayerStreamObject;

/**
 * The native player (playerType 2), loaded by name by SyleRixPlayers: plays the preferred stream
 * of the content on a BoxVideoPlayer, with the MediaController over it and IMA ads at the
 * content's cue points.
 */
public class PlayerFragment extends BasePlayerFragment {

    private BoxVideoPlayer videoPlayer = null;
    private VideoPlayerWithAdPlayback adPlayer = null;
    private MediaRouteButton mediaRouteButton = null;
    /**
     * Set by the first startPlayback and never cleared, not even by releasePlayer, so any later
     * initPlayback or resetPlayback call does nothing.
     */
    private boolean isStarted = false;
    /**
     * Posts tick on the thread that created the fragment; tick re-posts itself through it, so
     * removeCallbacks here is the only way to stop the loop.
     */
    private final Handler tickHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = getArguments();
        contentType = b.getInt(CONTENT_TYPE_EXTRA, -1);
        content = (VPlayerObject) b.getSerializable(CONTENT_EXTRA);
        contentId = b.getString(CONTENT_ID_EXTRA);
        // Only the exact string "1" marks the clip offline; a missing extra or any other value
        // gives false.
        contentOffline = "1".equals(b.getString(CONTENT_OFFLINE_EXTRA));

        View view = inflater.inflate(R.layout.vp_player_fragment, container, false);
        videoPlayer = (BoxVideoPlayer) view.findViewById(R.id.vp_video_view);
        adPlayer = (VideoPlayerWithAdPlayback) view.findViewById(R.id.vp_ad_player);
        mediaController = (MediaController) view.findViewById(R.id.vp_media_controller);
        mediaRouteButton = (MediaRouteButton) view.findViewById(R.id.vp_media_route);
        mediaController.setPlayer(this);
        adPlayer.setContentPlayer(videoPlayer);
        // This callback posts the first tick, so nothing updates the controller or checks for ads
        // until the player reports onPlay.
        videoPlayer.addPlayerCallback(playerCallback);
        videoPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideControls();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        playerStatus.strVideoID = content.strID;
        // The stream is chosen and loaded before either start path runs, so seekTo inside
        // startPlayback acts on this path.
        VPlayerStreamObject vso = getPreferredBitrate();
        contentUri = Uri.parse(vso.strURL);
        videoPlayer.setVideoPath(vso.strURL);
        // A saved time code above zero goes through playVideoFirstTime; zero or less starts from
        // the beginning via resetPlayback.
        if (content.lTimeCode > 0) {
            playVideoFirstTime();
        } else {
            resetPlayback();
        }
    }

    @Override
    protected void initPlayback() {
        startPlayback(content.lTimeCode);
    }

    @Override
    protected void resetPlayback() {
        startPlayback(0);
    }

    /**
     * Only the first call starts playback. Ads come first: initAdPlayer plays content when there
     * are none, and after the pre-roll otherwise.
     */
    private void startPlayback(long position) {
        if (isStarted)
            return;
        isStarted = true;
        BoxCast.getInstance().addRemoveMediaRouterButton(mediaRouteButton, true);
        if (BoxCast.getInstance().isInitialized())
            VideoCastManager.getInstance().addVideoCastConsumer(castConsumer);
        seekTo(position);
        // Progress is measured from the start position. Resuming at 90000 ms, the first ping is
        // sent once the position reaches 120000 ms.
        durationPlayed = position;
        initAdPlayer(adPlayer, content.hasAds());
    }

    /**
     * Listens from startPlayback to releasePlayer: a device picked in the route chooser takes the
     * clip over.
     */
    private final VideoCastConsumerImpl castConsumer = new VideoCastConsumerImpl() {
        @Override
        public void onConnected() {
            updateForCast();
        }
    };

    /**
     * Every second while content plays: the status and the controller follow the position, a
     * progress ping goes out every 30 s played, and the ad cue points are checked.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                updateStatus();
                nCurrentTime = getCurrentPosition();
                // For example, at 125400 ms with durationPlayed at 95000 ms, (125400 - 95000) /
                // 1000 = 30, so a 30-second ping goes out and the baseline moves to 125400.
                int nDiff = (int) (nCurrentTime - durationPlayed) / 1000;
                if (nDiff >= 30) {
                    sendAnalytics(MOVIE_PLAY, PROGRESS, nDiff);
                    durationPlayed = nCurrentTime;
                }
            }
            // These steps run even while paused, so the controller and ad cue checks keep going
            // every second until releasePlayer removes the tick.
            mediaController.updateProgress();
            checkForAd(false);
            tickHandler.postDelayed(this, 1000);
        }
    };

    private final IMAVideoPlayer.PlayerCallback playerCallback = new IMAVideoPlayer.PlayerCallback() {
        @Override
        public void onPlay() {
            sendAnalytics(MOVIE_START, MOVIE_PLAY, 0);
            // A queued tick is removed before posting, so each onPlay leaves a single loop; two
            // loops would double the pings and the ad checks.
            tickHandler.removeCallbacks(tick);
            tickHandler.post(tick);
            mediaController.updatePausePlay();
        }

        @Override
        public void onPause() {
            mediaController.updatePausePlay();
        }

        @Override
        public void onResume() {
            mediaController.updatePausePlay();
        }

        /**
         * With ads, checkForAd asks for the post-roll at the end and leaves the player after it.
         */
        @Override
        public void onCompleted() {
            updateStatus();
            if (content.hasAds()) {
                checkForAd(false);
            } else {
                exitPlayer();
            }
        }

        @Override
        public void onError() {
            String strError = getString(R.string.vplayer_generic_error);
            playerStatus.errorIfAny = new Error(strError);
            CoreUtils.showAlertDialog(getActivity(), null, strError, true);
            exitPlayer();
        }
    };

    private void updateStatus() {
        // Before the player knows its duration, getDuration is zero or less, and the last recorded
        // values are kept.
        if (getDuration() > 0) {
            playerStatus.nPlayDuration = getCurrentPosition();
            playerStatus.nVideoDuration = getDuration();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updateStatus();
        // Goes through this class's pause so the video view and the base class both see it.
        pause();
        handleOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        handleOnResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        handleOnDestroy();
    }

    @Override
    public void play() {
        videoPlayer.play();
        super.play();
    }

    @Override
    public void pause() {
        videoPlayer.pause();
        super.pause();
    }

    @Override
    public void togglePlayPause() {
        if (isPlaying()) pause();
        else play();
    }

    @Override
    public void showHideControls() {
        if (mediaController.getVisibility() == View.VISIBLE) {
            mediaController.hide();
        } else {
            mediaController.show();
            mediaController.updatePausePlay();
        }
    }

    @Override
    public void switchBitrate(VPlayerStreamObject vso) {
        // The position is read before the new path is set, because loading a path resets it; the
        // new stream then resumes at the same point.
        long position = getCurrentPosition();
        contentUri = Uri.parse(vso.strURL);
        videoPlayer.setVideoPath(vso.strURL);
        seekTo(position);
        play();
    }

    @Override
    public void seekTo(long seekMs) {
        // The view takes int milliseconds, so the long position is narrowed here.
        videoPlayer.seekTo((int) seekMs);
    }

    @Override
    public long getDuration() {
        return videoPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return videoPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return videoPlayer.isPlaying();
    }

    @Override
    public void releasePlayer() {
        updateStatus();
        // The tick is removed before playback stops, so no queued tick reads a stopped player.
        tickHandler.removeCallbacks(tick);
        videoPlayer.stopPlayback();
        BoxCast.getInstance().addRemoveMediaRouterButton(mediaRouteButton, false);
        // Removal is guarded by the same isInitialized check that guarded the add in
        // startPlayback.
        if (BoxCast.getInstance().isInitialized())
            VideoCastManager.getInstance().removeVideoCastConsumer(castConsumer);
    }
}
