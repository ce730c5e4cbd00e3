/*
 * Base support-library fragment for video playback that holds shared player state and decides when
 * ads run, while the playback calls themselves (play, pause, getDuration, getCurrentPosition,
 * releasePlayer and more) are empty or return defaults here for subclasses to override.
 * initAdPlayer builds an IMAAdPlayerController and, one second later, asks openAdView for the
 * position-0 cue; repeated checkForAd calls then look up cues at the current position, or at -1
 * once playback reaches the end. Ad callbacks funnel into processAfterAds, which marks the cue
 * done and either resumes content or exits after the post-roll. selectedBitrate is shared by
 * getPreferredBitrate, the bitrate dialog and the analytics URL, and player events go to every
 * listener in the static IBoxVPlayer.arrEvent list.
 */
package vplayer.sylerix.com.vp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.net.CookieManager;
import java.net.CookiePolicy;

import mobile.sylerix.til.com.core.CoreUtils;
import mobile.sylerix.til.com.core.VolleyURLLoader;

import vplayer.sylerix.com.vp.adplayer.IIMAAdPlayerCntrlr;
import vplayer.sylerix.com.vp.adplayer.IMAAdPlayerController;
import vplayer.sylerix.com.vp.adplayer.VideoPlayerWithAdPlayback;
import vplayer.sylerix.com.vp.cast.BoxCast;
import vplayer.sylerix.com.vp.playerinterfaces.IBoxPlayerStatus;
import vplayer.sylerix.com.vp.playerinterfaces.IBoxVPlayer;
import vplayer.sylerix.com.vp.playerinterfaces.IBoxVPlayerEvents;
import vplayer.sylerix.com.vp.playermdo.AdQueue;
import vplayer.sylerix.com.vp.playermdo.VPlayerObject;
import vplayer.sylerix.com.vp.playermdo.VPlayerStatus;
import vplayer.sylerix.com.vp.playermdo.VPlayerStreamObject;

public class BasePlayerFragment extends Fragment implements IBoxVPlayer {
    //-ve ad positioned ads are considered as post-roll

    public static final String START = "start";
    public static final String PROGRESS = "progress";
    public static final String MOVIE_START = "movie_start";
    public static final String MOVIE_PAUSE = "pause";
    public static final String MOVIE_PLAY = "play";
    public static final String MOVIE_BUFFRING = "buffering";

    /**
     * Throttle for checkForAd, read and then decremented on each call; a cue lookup runs only once
     * it reaches 0 or below. Starting from 0, the first call looks up and resets it to 10, so
     * later lookups come every 11th call; after processAfterAds sets it to 75, the 76th call looks
     * up next.
     */
    private int nAdBaseTimeOut = 0;
    //Extra in the intent
    public final static String CONTENT_ID_EXTRA = "content_id";
    public final static String CONTENT_EXTRA = "content";
    public final static String CONTENT_TYPE_EXTRA = "content_type";
    public final static String CONTENT_OFFLINE_EXTRA = "0";
    public final static String CONTENT_EXT_EXTRA = "type";

    //Content type
    public final static int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_DASH = 0;
    public static final int TYPE_OTHER = 5;
    public static final int TYPE_YT_WEB = 3;
    public static final int TYPE_YT   = 6;

    public static final int TYPE_YT_NATIVE = 4;

    /**
     * Built from the runtime class, so subclasses log under their own name.
     */
    protected final String TAG = getClass().getName();

    protected long nCurrentTime = 0;
    /**
     * Set when the ad controller is created and cleared by processAfterAds; ad checks themselves
     * test imaAds.mIsAdPlaying instead.
     */
    private boolean isAdPlaying = false;

    private IMAAdPlayerController imaAds = null;

    public static final String EXT_SS = ".ism";
    public static final String EXT_DASH = ".mpd";
    public static final String EXT_HLS = ".m3u8";

    private ProgressBar progress = null;
    /**
     * Once true, play() is no longer called after ads. openAdView sets it when asked for the
     * post-roll (-1), and processAfterAds sets it after that post-roll completes.
     */
    private boolean isPlayerReleased = false;

    protected CloseHandler closeHandler = null;

    /**
     * The listener, handler, task, cached orientation and bLock are created and driven only by
     * createEnableRotationSensor.
     */
    private OrientationEventListener orientationListener = null;
    private Handler mHandler = new Handler();
    private Runnable delayedTask = null;
    private boolean cachedOrientation = false;
    private boolean bLock = false;
    public boolean isExiting = false;

    /**
     * Cue point found by the latest openAdView lookup; processAfterAds marks it done on the
     * content and then clears it.
     */
    private AdQueue currentAdsCuePoint = null;

    public MediaController mediaController = null;

    /**
     * One cookie manager shared by all instances. It accepts cookies only from the server that was
     * originally requested. This class does not install it.
     */
    protected static final CookieManager defaultCookieManager;

    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    protected Uri contentUri;
    protected VPlayerObject content = null;
    protected String contentId;
    protected int contentType;
    protected long playerPosition;
    protected boolean contentOffline;

    /**
     * Index into content.arrStreams, set by getPreferredBitrate and by the bitrate dialog. It also
     * decides which radio button is pre-checked and is sent as the bitrate value in analytics.
     */
    protected int selectedBitrate = 0;

    /**
     * Filled in during playback and reported once to the status listener in handleOnDestroy.
     */
    protected VPlayerStatus playerStatus = new VPlayerStatus();
    protected long   durationPlayed;

    public void addFragCloseHandler(CloseHandler close) {
        closeHandler = close;
    }

    /**
     * Stops the cast session only while one is connected. Cast errors are printed, and an
     * IllegalStateException, raised when the cast manager was never set up, is only logged, so
     * cleanup never throws for these cases.
     */
    protected void cleanup() {
        try {
            if (VideoCastManager.getInstance() != null && VideoCastManager.getInstance().isConnected()) {
                VideoCastManager.getInstance().stop();
            }
        } catch (CastException e) {
            e.printStackTrace();
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Log.d(TAG, "VideoCastManager doesn't exists.");
        }
    }

    /**
     * Asks whether to resume, leaving the message empty. Yes runs initPlayback and No runs
     * resetPlayback; both are empty hooks here that subclasses fill in.
     */
    protected void playVideoFirstTime() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.resume_action_title));
        builder.setMessage("");
        builder.setPositiveButton(getActivity().getString(R.string.resume_action_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //resume playback
                initPlayback();
            }
        });

        builder.setNegativeButton(getActivity().getString(R.string.resume_action_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //reset playback
                        resetPlayback();
                    }
                });

        // Each button runs its own choice; only a dialog cancelled without a choice starts over.
        builder.setCancelable(false);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                resetPlayback();
            }
        });

        builder.show();
    }

    protected void initPlayback() {

    }

    protected void resetPlayback() {
    }

    /**
     * With a media controller and at most one stream, it hides the chooser and returns stream 0.
     * Otherwise it scans streams flagged isPreferredQuality and keeps the highest nBitrateQuality
     * when the desired bitrate is HIGH, or else the lowest; on ties the earlier index wins. For
     * example, preferred qualities 1, 3, 2 with HIGH pick index 1, and with any other setting pick
     * index 0. If no stream is preferred, it falls back to the stream at the current
     * selectedBitrate. It expects content to hold at least one stream.
     */
    protected VPlayerStreamObject getPreferredBitrate() {
        VPlayerStreamObject vsoChosen = null;
        int nCount = content.arrStreams.size();
        int nIndex;
        VPlayerStreamObject vso;
        boolean isHighChosen = false;
        if (mediaController != null && content.arrStreams.size() <= 1) {
            mediaController.showBitrateChooser(false);
            vsoChosen = content.arrStreams.get(0);
        } else {
            if (SyleRixPlayers.getInstance().getDesiredBitrate() == SyleRixPlayers.DesiredBitrate.DESIRED_BITRATE_HIGH)
                isHighChosen = true;
            for (nIndex = 0; nIndex < nCount; nIndex++) {
                vso = content.arrStreams.get(nIndex);
                if (vso.isPreferredQuality) {
                    if (vsoChosen != null) {
                        if (isHighChosen) {
                            if (vsoChosen.nBitrateQuality < vso.nBitrateQuality) {
                                vsoChosen = vso;
                                selectedBitrate = nIndex;
                            }
                        } else {
                            if (vsoChosen.nBitrateQuality > vso.nBitrateQuality) {
                                vsoChosen = vso;
                                selectedBitrate = nIndex;
                            }
                        }
                    } else {
                        vsoChosen = vso;
                        selectedBitrate = nIndex;
                    }
                }
            }
            // No preferred stream was found, so selectedBitrate is unchanged and the earlier
            // choice (initially 0) is reused.
            if (vsoChosen == null) {
                vsoChosen = content.arrStreams.get(selectedBitrate);
            }
        }
        return vsoChosen;
    }

    protected void startOfflinePlayback(String strID) {
    }

    /**
     * Sends the server ping only for internal analytics with a known clip id. The timecode is the
     * position in whole seconds, e.g. 65400 ms becomes 65; buffer_duration is always 0, and
     * bitrate carries the selectedBitrate index. The request's success or failure is only logged.
     * Every registered listener is notified either way.
     */
    protected void sendAnalytics(final String type, final String status, long nDurationSeconds) {
        if (content.analyticsType == VPlayerObject.INTERNAL_ANALYTICS_LOGGING && content.strID != null) {
            String strURL = "%s?q=analytics&clip_id=%s&action_type=%s&language=&timecode=%d&playedDuration=%d&start_time=%d&buffer_duration=%d&bitrate=%s&play_status=%s&%s";
            int nTimeCodeSeconds = (int) (getCurrentPosition() / 1000);
            strURL = String.format(strURL, content.strAnalyticsServer, content.strID, type, nTimeCodeSeconds, nDurationSeconds, content.lStartTime, 0, selectedBitrate, status, content.strAnalyticsPostfix);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, strURL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // response
                    Log.d(TAG, "Video analytics sent...");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    Log.e(TAG, "Video analytics failed to sent...");
                }
            });
            VolleyURLLoader.getInstance(getActivity()).addToRequestQueue(stringRequest);
        }

        for (IBoxVPlayerEvents bvpe : IBoxVPlayer.arrEvent) {
            bvpe.playerAnalyticsTriggered(content.strID, nDurationSeconds, getCurrentPosition(), getDuration(), content.lTimeCode);
        }
    }

    /**
     * An explicit extension wins and is given a leading dot, so ("x", "mpd") yields ".mpd" and
     * TYPE_DASH. Otherwise the Uri's last path segment is used, which excludes any query string.
     * The match is a case-sensitive suffix test, and a null segment or an unknown suffix gives
     * TYPE_OTHER.
     */
    public static int inferContentType(Uri uri, String fileExtension) {
        String lastPathSegment = !TextUtils.isEmpty(fileExtension) ? "." + fileExtension
                : uri.getLastPathSegment();
        if (lastPathSegment != null) {
            if (lastPathSegment.endsWith(EXT_DASH)) {
                return TYPE_DASH;
            } else if (lastPathSegment.endsWith(EXT_SS)) {
                return TYPE_SS;
            } else if (lastPathSegment.endsWith(EXT_HLS)) {
                return TYPE_HLS;
            } else {
                return TYPE_OTHER;
            }
        }
        return TYPE_OTHER;
    }

    /**
     * Builds the sensor listener only once. Angles from 191 to 284 and from 66 to 134 count as
     * landscape, and everything else as portrait; e.g. 100 degrees is landscape and 0 is portrait.
     * The rotation task is reposted only when that classification flips, and any pending copy is
     * removed first so just one runs.
     */
    private void createEnableRotationSensor() {
        if (orientationListener == null) {
            orientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int o) {
                    boolean isUpdated = false;
                    if ((o > 190 && o < 285) || (o > 65 && o < 135)) {
                        if (!cachedOrientation) isUpdated = true;
                        cachedSide = 1;
                        cachedOrientation = true;
                    } else {
                        if (cachedOrientation) isUpdated = true;
                        cachedSide = 1;
                        cachedOrientation = false;
                    }
                    if (isUpdated) {
                        mHandler.removeCallbacks(delayedTask);
                        mHandler.post(delayedTask);
                    }
                    // Set on every sensor reading; delayedTask acts only while it is set and then
                    // clears it, so a rotation needs a fresh reading.
                    bLock = true;
                }
            };

            if (orientationListener != null && orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }

            delayedTask = new Runnable() {
                public void run() {
                    // Once isExiting is true, queued rotations do nothing.
                    if (!isExiting) {
                        if (bLock) {
                            rotateScreen(cachedOrientation, cachedSide);
                        }
                        bLock = false;
                    }
                }
            };
        }
    }

    /**
     * Reads the current configuration through getActivity(). Any exception, such as one raised
     * while the fragment is detached, is caught and printed.
     */
    private void rotateScreen(boolean isLandscape, int nSide) {
        try {
            if ((getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isLandscape) || (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && !isLandscape)) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Written by the orientation listener and passed to rotateScreen together with
     * cachedOrientation.
     */
    private int cachedSide;

    /**
     * Initializes the advertisement player.
     *
     * @param videoView
     * @param bAds      : has ad to be played or not.
     */
    protected void initAdPlayer(View videoView, boolean bAds) {

        if (videoView != null && bAds) {
            isAdPlaying = true;
            Log.d(TAG, "Ad video resources found. Creating ads controller...");
            imaAds = new IMAAdPlayerController(getActivity(), (VideoPlayerWithAdPlayback) videoView, progress, new IIMAAdPlayerCntrlr() {
                @Override
                public void adError(String strError, int errType) {
                    Log.d(TAG, "Getting ad error: " + strError);
                    for (IBoxVPlayerEvents bvpe : IBoxVPlayer.arrEvent) {
                        bvpe.playerAdError();
                    }
                    processAfterAds();
                }

                @Override
                public void adResumed() {
                    Log.d(TAG, "Ad is resumed");
                    processAfterAds();
                }

                @Override
                public void adReached(int nPercentile) {
                    // IMA_PERCENTILE marks completion and IMA_PERCENTILE_ZERO marks the start. A
                    // start counts the ad and pauses content, but returns early if the player is
                    // already released, which skips listener callbacks and analytics for that
                    // start.
                    if (nPercentile == IMA_PERCENTILE) {
                        processAfterAds();
                    } else if (nPercentile == IMA_PERCENTILE_ZERO) {
                        //Increment the number of ads played
                        playerStatus.nTotalAdsPlayed++;
                        //Check if the player is already released then don't need to
                        //notify the controller.
                        if (isPlayerReleased)
                            return;
                        pause();
                    } else if (nPercentile == IMA_PERCENTILE_QUARTER) {
                        Log.d(TAG, "Ad is 25 percent completed.");
                    } else if (nPercentile == IMA_PERCENTILE_HALF) {
                        Log.d(TAG, "Ad is half completed.");
                    } else if (nPercentile == IMA_PERCENTILE_THREE_QUARTERS) {
                        Log.d(TAG, "Ad is 75 percent completed.");
                    }
                    // Start, completion and all other milestones map to playerAdStarted,
                    // playerAdCompleted and playerAdProgress respectively, each given the ad
                    // player and ad id.
                    for (IBoxVPlayerEvents bvpe : IBoxVPlayer.arrEvent) {
                        if (nPercentile == IMA_PERCENTILE_ZERO) {
                            //Ad started
                            bvpe.playerAdStarted(imaAds.getAdPlayer(), imaAds.getAdID(), BasePlayerFragment.this);
                        } else if (nPercentile == IMA_PERCENTILE) {
                            //Ad ended
                            bvpe.playerAdCompleted(imaAds.getAdPlayer(), imaAds.getAdID(), BasePlayerFragment.this);
                        } else {
                            //Progressing
                            bvpe.playerAdProgress(imaAds.getAdPlayer(), imaAds.getAdID(), BasePlayerFragment.this, nPercentile);
                        }
                    }
                    // Ad analytics are sent on every milestone that reaches this point, but only
                    // for internal analytics logging.
                    if (content != null && imaAds != null) {
                        if (content.analyticsType == VPlayerObject.INTERNAL_ANALYTICS_LOGGING)
                            imaAds.sendAnalytics(content, getDuration(), getCurrentPosition());
                    }
                }
            });
            callFirstAd();
        } else {
            processAfterAds();
        }
    }

    /**
     * Position 0 is the pre-roll cue, which openAdView passes on without converting to seconds.
     * The Handler is bound to the calling thread's looper, so this must be called from a looper
     * thread such as the UI thread.
     */
    private void callFirstAd() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openAdView(0, false);
            }
        }, 1000);
    }

    /**
     * Runs after each ad ends, errors or resumes, and also when no ads are set up. If the finished
     * cue was the post-roll, the player exits; otherwise content resumes. Resetting nAdBaseTimeOut
     * to 75 spaces out the next lookups in checkForAd.
     */
    private void processAfterAds() {
        Log.d(TAG, "processAfterAds");
        if (content != null && currentAdsCuePoint != null) {
            isAdPlaying = false;
            content.markCuePointDone(currentAdsCuePoint);
            // Position -1 is the post-roll cue point; after it the fragment removes itself. Asking
            // for it has already marked the player released.
            if (currentAdsCuePoint.position == -1L) {
                isPlayerReleased = true;
                exitPlayer();
            }
        }
        currentAdsCuePoint = null;

        // mediaController must be set by this point, because it is used without a null check.
        if (!isPlayerReleased) {
            play();
            mediaController.updatePausePlay();
            isAdPlaying = false;
        }
        nAdBaseTimeOut = 75;
    }

    /**
     * Meant to be called repeatedly during playback. It always pushes the ad list to the
     * controller, but does a lookup only when the player is not released, an ad controller exists
     * and is idle, and the duration is nonzero. At the end of playback (position equals a nonzero
     * duration) it asks for the post-roll and exits if none is requested.
     */
    protected void checkForAd(boolean bOnWindowFocus) {

        mediaController.setAds(content.arrAds);
        if (!isPlayerReleased && imaAds != null && !imaAds.mIsAdPlaying && getDuration() != 0) {
            if (nAdBaseTimeOut-- <= 0 || getCurrentPosition() == getDuration()) {
                if (nAdBaseTimeOut < 0) {
                    nAdBaseTimeOut = 10;
                }
                Log.d(TAG, getCurrentPosition() + " VS " + getDuration());
                if (getCurrentPosition() != 0 && getCurrentPosition() == getDuration()) {
                    //Here we have to check whether post roll is available or not.
                    if (!openAdView(-1, bOnWindowFocus)) {
                        exitPlayer();
                    }
                } else {
                    openAdView((int) getCurrentPosition(), bOnWindowFocus);
                }
            }
        }
    }

    /**
     * Try to get the ad from the cue list at a particular position. If found any then
     * opens the ad view.
     *
     * @param nLoc            current playing location. This value can be 0 and negative in case of pre
     *                        and post roll ads.
     * @param bOnWindowFocus: whether request has come at on window focus
     * @return False if not loads else true.
     */
    protected boolean openAdView(int nLoc, boolean bOnWindowFocus) {
        // Positions other than 0 and -1 are milliseconds converted to seconds, e.g. 65400 becomes
        // 65. Asking for -1 marks the player released before the lookup, so content never resumes
        // afterwards. The cue is flagged done before findAndPlayAd, so later checks do not request
        // it again. When nothing is requested, content resumes unless released. The method returns
        // false whenever imaAds is null.
        boolean isAdRequested = false;
        if (imaAds != null) {
            //Convert to seconds
            if (nLoc != 0 && nLoc != -1)
                nLoc /= 1000;
            if (nLoc == -1)
                isPlayerReleased = true;
            currentAdsCuePoint = content.getAdsAtPosition(nLoc, bOnWindowFocus);
            Log.d(TAG, "Looking for ad " + nLoc);
            if (currentAdsCuePoint != null) {
                Log.d(TAG, "ad " + currentAdsCuePoint.position);
            }
            if (currentAdsCuePoint != null && !imaAds.mIsAdPlaying && !currentAdsCuePoint.isDone) {
                Log.d(TAG, "Ad found. Trying to load for position " + nLoc);
                Log.d(TAG, "currentAdsCuePoint.isDone " + currentAdsCuePoint.isDone + " :: " + currentAdsCuePoint.position);
                currentAdsCuePoint.isDone = true;
                imaAds.findAndPlayAd(currentAdsCuePoint);
                isAdRequested = true;
            } else {
                if (!isPlayerReleased) {
                    play();
                }
            }
        } //if (imaAds != null)
        return isAdRequested;
    }

    /**
     * Callback run from handleOnDestroy, set through addFragCloseHandler.
     */
    public static interface CloseHandler {
        void onClose();
    }


    // ------------------------------------------------------------------------------
    // COMMON AD RELATED PLAYER METHODS
    // ------------------------------------------------------------------------------

    public void exitPlayer() {
        try {
            // The player is released before the fragment is removed, so it is released even when
            // the removal throws, for example with no attached activity; the exception is only
            // printed.
            releasePlayer();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when BoxCast is initialized, a cast device is connected and the fragment is not
     * being removed. It then hands the content to BoxCast, pauses local playback and hides the
     * controls. The cast manager's IllegalStateException is only logged.
     */
    protected void updateForCast() {
        if (BoxCast.getInstance().isInitialized()) {
            try {
                if (VideoCastManager.getInstance().isConnected()) {
                    if (!isRemoving()) {
                        BoxCast.getInstance().loadForCast(content, null, getActivity(), this);
                        pause();
                        mediaController.hide();
                    }
                }
            } catch (IllegalStateException e) {
                Log.d(TAG, "VideoCastManager doesn't exists.");
            }
        }
    }

    @Override
    public void handleOnResume() {
    }

    /**
     * A playing ad is removed outright when the host pauses, and content state is left untouched.
     */
    @Override
    public void handleOnPause() {
        if (imaAds != null) {
            if (imaAds.isAdsPlaying()) {
                imaAds.removeAdForceFully();
            }
        }
    }

    @Override
    public void handleOnDestroy() {
        if (closeHandler != null) {
            closeHandler.onClose();
        }
        IBoxPlayerStatus listner = SyleRixPlayers.getInstance().getPlayerStatusListener();
        if (listner != null) {
            // The reported play duration is capped at 30 s less than the video duration, e.g.
            // 600000 ms of video with 590000 played reports 570000; never below 0, so a clip
            // shorter than 30 s or of unknown (0) duration reports 0.
            if (playerStatus.nPlayDuration + 30000L > playerStatus.nVideoDuration) {
                playerStatus.nPlayDuration = Math.max(0L, playerStatus.nVideoDuration - 30000L);
            }
            listner.videoStatus(playerStatus);
            SyleRixPlayers.getInstance().removePlayerStatusListener();
        }
    }

    @Override
    public void handleKeyboard(KeyEvent event, double param) {
    }

    @Override
    public Fragment getMyFragment() {
        return this;
    }

    @Override
    public void playVideo(VPlayerObject vpo) {
    }

    @Override
    public void switchBitrate(VPlayerStreamObject vso) {
    }

    /**
     * Here this only refreshes the controller's play/pause button; the ad flow calls pause() and
     * play(), so subclass overrides are what actually control playback.
     */
    @Override
    public void pause() {
        if (mediaController != null) {
            mediaController.updatePausePlay();
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void play() {
        if (mediaController != null) {
            mediaController.updatePausePlay();
        }
    }

    @Override
    public void togglePlayPause() {
    }

    @Override
    public boolean hasCaptionsAvailable() {
        return false;
    }

    @Override
    public void showCaptionChooser() {
    }

    /**
     * Pauses first, but the dialog appears only when there is more than one stream. Stream index i
     * is bound to the radio button whose resource name is button_bitratechooser(i+1), e.g. index 2
     * uses button_bitratechooser3; a stream without such a button is skipped. Each button's tag
     * stores strType, which is used to match the choice back to a stream.
     */
    @Override
    public void showBitrateChooser() {
        RadioGroup rgBitrate;
        pause();
        int nCount, nIndex;
        VPlayerStreamObject vso;
        String strRes;


        nCount = content.arrStreams.size();
        if (nCount > 1) {
            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
            dialog.setContentView(R.layout.bitrate_chooser_layout);
            RadioButton rb;
            rgBitrate = (RadioGroup) dialog.findViewById(R.id.button_rdgroup_bitrate);
            for (nIndex = 0; nIndex < nCount; nIndex++) {
                vso = content.arrStreams.get(nIndex);
                strRes = String.format("button_bitratechooser%d", nIndex + 1);
                try {
                    rb = (RadioButton) dialog.findViewById(CoreUtils.getResourceIDByString(getActivity(), null, strRes));
                    if (rb == null) continue;
                } catch (Exception e) {
                    continue;
                }
                if (nIndex == selectedBitrate) {
                    rb.setChecked(true);
                }
                rb.setVisibility(View.VISIBLE);
                rb.setText(vso.strName);
                rb.setTag(vso.strType);
            }
            dialog.show();
            Button btnYes = (Button) dialog.findViewById(R.id.button_bitratechooser_yes);
            btnYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Picking the current stream simply resumes playback; picking another stream
                    // updates selectedBitrate, switches to that stream and hides the controls. If
                    // nothing is checked, an alert is shown and the dialog stays open.
                    RadioButton rb = (RadioButton) dialog.findViewById(rgBitrate.getCheckedRadioButtonId());
                    if (rb != null) {
                        int nCount = content.arrStreams.size();
                        VPlayerStreamObject vso;
                        for (int nIndex = 0; nIndex < nCount; nIndex++) {
                            vso = content.arrStreams.get(nIndex);
                            if (vso.strType.equalsIgnoreCase((String) rb.getTag())) {
                                if (selectedBitrate == nIndex) {
                                    play();
                                } else {
                                    selectedBitrate = nIndex;
                                    switchBitrate(vso);
                                    mediaController.hide();
                                }
                            }
                        }
                        dialog.dismiss();
                    } else {
                        CoreUtils.showAlertDialog(getActivity(), "Information", "Please select a video quality.", false);
                    }
                }
            });
            Button btnNo = (Button) dialog.findViewById(R.id.button_bitratechooser_no);
            btnNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    play();
                    dialog.dismiss();
                }
            });

            // Returning true consumes every key while the dialog is open; only Back resumes
            // playback and closes it.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        play();
                        dialog.dismiss();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Defaults for subclasses to override; this base reports that it can neither pause nor seek.
     */
    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeek() {
        return false;
    }

    @Override
    public void changeVolume(float fVolume) {
        Log.d(TAG, "Unimplemented method changeVolume");
    }

    @Override
    public float getVolume() {
        Log.d(TAG, "Unimplemented method getVolume");
        return 0;
    }

    /**
     * Base value 0; while it stays 0, checkForAd makes no ad lookups.
     */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public void toggleFullScreen() {
    }

    @Override
    public void showFullScreen(boolean bShow) {
        Log.d(TAG, "Unimplemented method showFullScreen");
    }

    @Override
    public boolean isFullScreen() {
        Log.d(TAG, "Unimplemented method isFullScreen");
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void seekTo(long seekMs) {
    }

    @Override
    public void showHideControls() {
    }

    /**
     * arrEvent is a field of the interface, so it is static and shared. A handler added through
     * any player receives events from all of them, and nothing here stops the same handler being
     * added twice.
     */
    @Override
    public void addEventHandler(IBoxVPlayerEvents callback) {
        arrEvent.add(callback);
    }

    /**
     * Called by exitPlayer before the fragment is removed; it does nothing in this base class.
     */
    @Override
    public void releasePlayer() {
    }

}
