/*
 * Wraps the Cast Companion Library's VideoCastManager in a lazily created singleton that screens
 * call into for casting. initBoxCast must run first: it configures and initializes the manager,
 * registers a consumer that shows an introductory overlay over the route menu item, and sets
 * isInitialized, which gates the menu, key, lifecycle and loading methods. loadForCast records the
 * content and a status object and may ask whether to resume. playOnCast then builds the MediaInfo,
 * closes the local player, opens the cast controller and attaches the progress watcher. The
 * watcher updates the shared status and sends analytics GET requests through Volley until
 * handleOnDestroy detaches it.
 */
package vplayer.sylerix.com.vp.cast;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.widgets.IntroductoryOverlay;
import com.google.android.libraries.cast.companionlibrary.widgets.ProgressWatcher;

import java.lang.reflect.Field;
import java.util.Locale;

import mobile.sylerix.til.com.core.CoreUtils;
import mobile.sylerix.til.com.core.VolleyURLLoader;

import vplayer.sylerix.com.vp.BasePlayerFragment;
import vplayer.sylerix.com.vp.SyleRixPlayers;
import vplayer.sylerix.com.vp.R;
import vplayer.sylerix.com.vp.playerinterfaces.IBoxPlayerStatus;
import vplayer.sylerix.com.vp.playerinterfaces.IBoxVPlayer;
import vplayer.sylerix.com.vp.playermdo.VPlayerObject;
import vplayer.sylerix.com.vp.playermdo.VPlayerStatus;

public class BoxCast {
    private final String TAG = getClass().getSimpleName();

    private Context context = null;
    private boolean isInitialized = false;

    /**
     * Created on the first getInstance call and kept for the process, so content, status and menu
     * references survive across screens.
     */
    private static BoxCast instance = null;
    //MDO objects to share with the players'
    private VPlayerObject content = null;
    /**
     * Starts with the content's time code, duration and id, is overwritten by the watcher on every
     * 30th distinct position, and is handed to the status listener in playOnCast.
     */
    private VPlayerStatus playerStatus = null;
    //Cast related objects'
    private VideoCastConsumerImpl mCastConsumer;
    private MediaRouteButton mRouterBtn;
    private MenuItem mMediaRouteMenuItem;
    //Internal players related objects'
    private IBoxVPlayer player;

    private BoxCast()
    {

    }

    public static BoxCast getInstance()
    {
        if (instance == null)
            instance = new BoxCast();

        return instance;
    }

    /**
     * When Play Services are unavailable nothing runs and isInitialized stays false, so
     * createOptionMenu, handleKeyEvents, handleOnResume, handleOnPause and loadForCast do nothing.
     */
    public void initBoxCast(Context context, String strAppID) {
        if(CoreUtils.isPlayServicesAvailable(context)){
            Log.d(TAG, "initializing BoxCast...");

            // A null id falls back to a fixed literal so the builder always receives a non-null
            // receiver id.
            if(strAppID == null)
                strAppID = "YOUR_CAST_RECEIVER_APP_ID";

            // Kept for the later Play Services checks, the overlay builder, the reflection call
            // and the Volley queue.
            this.context = context;
            CastConfiguration options = new CastConfiguration.Builder(strAppID)
                    .enableAutoReconnect()
                    .enableCaptionManagement()
                    .setCastControllerImmersive(true)
                    .setLaunchOptions(false, Locale.getDefault())
                    .enableLockScreen()
                    .enableWifiReconnection()
                    .enableNotification()
                    .setNextPrevVisibilityPolicy(2)
                    .addNotificationAction(5, false)
                    .addNotificationAction(1, true)
                    .addNotificationAction(4, true)
                    .setForwardStep(10)
                    .build();

            // Must come before the VideoCastManager.getInstance() calls below, which rely on the
            // manager having been initialized.
            VideoCastManager.initialize(context, options);

            mCastConsumer = new VideoCastConsumerImpl() {
                @Override
                public void onCastAvailabilityChanged(boolean castPresent) {
                    Log.d(TAG, "onCastAvailabilityChanged..." + (castPresent ? "present" : "absent"));

                    // The Handler is created on the thread delivering this callback, so the
                    // delayed run uses that thread's looper.
                    if (castPresent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // We use a delay here to make sure the UI is all ready to show the overlay
                        // in case this method gets called during start up.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked only after the delay, because the menu item may not
                                // exist yet or may be hidden; without it the overlay has nothing
                                // to point at.
                                if (mMediaRouteMenuItem != null && mMediaRouteMenuItem.isVisible()) {
                                    showOverlay();
                                }
                            }
                        }, 1000);
                    }
                }
            };

            VideoCastManager.getInstance().addVideoCastConsumer(mCastConsumer);
            makeActionOverflowMenuShown();

            // Set only after configuration and consumer registration have completed, so an
            // exception above leaves every gated method disabled.
            isInitialized = true;
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    private void showOverlay() {
        if(CoreUtils.isPlayServicesAvailable(context)) {
            if (mMediaRouteMenuItem != null) {
                Log.d(TAG, "showOverlay...");

                // The overlay needs an Activity; CastBaseApplication passes the application
                // context, so on that path this check fails and no overlay is shown.
                if(context instanceof Activity){
                    IntroductoryOverlay overlay = new IntroductoryOverlay.Builder(
                            context)
                            .setMenuItem(mMediaRouteMenuItem)
                            .setTitleText(R.string.media_route_menu_title)
                            .setSingleTime()
                            .setOnDismissed(new IntroductoryOverlay.OnOverlayDismissedListener() {
                                @Override
                                public void onOverlayDismissed() {
                                    Log.d(TAG, "overlay is dismissed");
                                }
                            })
                            .build();
                    overlay.show();
                }
            }
        }
    }

    private void makeActionOverflowMenuShown() {
        if(CoreUtils.isPlayServicesAvailable(context)) {
            Log.d(TAG, "makeActionOverflowMenuShown...");
            try {
                ViewConfiguration config = ViewConfiguration.get(context);
                // Sets this private field to false through reflection, so ViewConfiguration
                // reports no hardware menu key and the action bar shows its overflow button; if
                // the field is absent or inaccessible, the exception is logged and the menu is
                // unchanged.
                Field menuKeyField = ViewConfiguration.class
                        .getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception e) {
                Log.d(TAG, e.getLocalizedMessage());
            }
        }
    }

    public void createOptionMenu(Menu menu,int mediaRouterBtnID)
    {
        if(isInitialized) {
            // The returned item is kept so the availability callback and showOverlay can anchor
            // the overlay to it.
            mMediaRouteMenuItem = VideoCastManager.getInstance().addMediaRouterButton(menu, mediaRouterBtnID);
            Log.d(TAG, "Router button is added...");
        }
    }

    public void handleKeyEvents(int keyCode, KeyEvent event) {
        if(isInitialized) {
            // Each volume key event moves the receiver volume by a step of 0.2.
            VideoCastManager.getInstance().onDispatchVolumeKeyEvent(event, 0.2d);
        }
    }

    public void handleOnResume()
    {
        // Must be paired with handleOnPause; the manager uses this counter to know whether any of
        // the app's screens is visible.
        if(isInitialized) VideoCastManager.getInstance().incrementUiCounter();
    }

    public void handleOnPause() {
        if(isInitialized) VideoCastManager.getInstance().decrementUiCounter();
    }

    public void handleOnDestroy()
    {
        if(CoreUtils.isPlayServicesAvailable(context))
        {
            try {
                // Any exception is discarded, for example when no cast was started and the watcher
                // was never added.
                VideoCastManager.getInstance().removeProgressWatcher(progressWatcher);
            }
            catch (Exception ex)
            {
            }
        }
    }

    public void addRemoveMediaRouterButton(MediaRouteButton playerMediaRouter, boolean isAdd)
    {
        if(CoreUtils.isPlayServicesAvailable(context)) {
            if (isAdd) {
                mRouterBtn = playerMediaRouter;
                VideoCastManager.getInstance().addMediaRouterButton(playerMediaRouter);
            } else {
                // Removal only drops the stored reference; no library call is made.
                mRouterBtn = null;
            }
        }
    }

    /***
     * LOAD & PLAY FOR CAST
     */
    public boolean loadForCast(final VPlayerObject cont, final BasePlayerFragment.CloseHandler closeHandler, final Context activity, final Fragment fragment)
    {
        // Returns true whenever initialized, even while the resume dialog is still open; playback
        // starts later, from the dialog button or directly in playOnCast.
        boolean result = false;
        if(isInitialized) {
            content = cont;

            playerStatus = new VPlayerStatus();
            // Captured before the dialog, so a later "No" answer does not change the time code
            // held here.
            playerStatus.nPlayDuration = cont.lTimeCode;
            playerStatus.nVideoDuration = cont.lDuration;
            playerStatus.strVideoID = cont.strID;

            // For example, a time code of 120000 opens the resume dialog, while 0 casts straight
            // from the start.
            if (content.lTimeCode > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.resume_action_title));
                builder.setMessage("");
                builder.setPositiveButton(activity.getString(R.string.resume_action_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playOnCast(content, closeHandler, activity, fragment);
                    }
                });
                builder.setNegativeButton(activity.getString(R.string.resume_action_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Zeroing the time code makes playOnCast start from the beginning, because
                        // it passes lTimeCode as the start position.
                        content.lTimeCode = 0;
                        playOnCast(content, closeHandler, activity, fragment);
                    }
                });
                // Back presses and outside taps cannot close the dialog; the user has to pick one
                // of the two buttons.
                builder.setCancelable(false);

                builder.show();
            } else {
                playOnCast(content, closeHandler, activity, fragment);
            }
            result = true;
        }

        return result;
    }

    private void playOnCast(final VPlayerObject content, final BasePlayerFragment.CloseHandler closeHandler, final Context activity, final Fragment fragment)
    {
        if(CoreUtils.isPlayServicesAvailable(context)) {
            // With no connected receiver nothing happens here, and the status listener is not
            // notified either.
            if (VideoCastManager.getInstance().isConnected()) {
                if(content.playerType == 6){
                }

                MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, content.strTitle);
                // The secondary image is added before the main image.
                mediaMetadata.addImage(new WebImage(Uri.parse(content.strSecImageURL)));
                mediaMetadata.addImage(new WebImage(Uri.parse(content.strImageURL)));

                // Only the first stream is cast, declared as a buffered MP4; get(0) sits outside
                // the try, so an empty stream list throws from here.
                MediaInfo mediaInfo = new MediaInfo.Builder(content.arrStreams.get(0).strURL)
                        .setContentType("video/mp4")
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setMetadata(mediaMetadata)
                        .build();

                try {
                    // The local player is closed only when both the context and the fragment are
                    // given; a close handler takes precedence over removing the fragment directly.
                    if(activity != null && fragment != null){
                        if(closeHandler != null)
                            closeHandler.onClose();
                        else
                            fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }

                    // The start position is the time code cast to int, and true asks the library
                    // to begin playing right away.
                    VideoCastManager.getInstance().startVideoCastControllerActivity(activity, mediaInfo, (int)content.lTimeCode, true);
                    // The watcher follows the cast playback's progress until handleOnDestroy.
                    VideoCastManager.getInstance().addProgressWatcher(progressWatcher);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The listener receives the status once and is then removed, so a later cast
                // reports only if a new listener has been registered.
                IBoxPlayerStatus iBoxPlayerStatus = SyleRixPlayers.getInstance().getPlayerStatusListener();
                if (iBoxPlayerStatus != null) {
                    iBoxPlayerStatus.videoStatus(playerStatus);
                    SyleRixPlayers.getInstance().removePlayerStatusListener();
                }
            }
        }
    }

    /***
     * PROGRESS BAR WATCHER
     */

    private int nPosition = 0;
    private int nCounter = 0;
    private ProgressWatcher progressWatcher = new ProgressWatcher(){
        @Override
        public void setProgress (int currentPosition, int duration) {
            if(CoreUtils.isPlayServicesAvailable(context)) {
                // Repeated positions are ignored, so the counter counts only distinct position
                // updates.
                if (nPosition != currentPosition) {
                    nPosition = currentPosition;
                    Log.d(TAG, "currentPosition: " + currentPosition + " duration: " + duration);

                    if (currentPosition != 0) {
                        //Progress bar calls per second
                        //Sending events to Analytics server every 30 seconds
                        if (++nCounter >= 30) {
                            nCounter = 0;
                            sendAnalytics("play", "progress", 30);

                            playerStatus.nPlayDuration = currentPosition;
                            playerStatus.nVideoDuration = duration;
                        }
                    }
                }
            }
        }
    };

    private void sendAnalytics(String strActionType, String strPlayStatus, long nDurationSeconds) {
        if(CoreUtils.isPlayServicesAvailable(context)) {
            try {
                if (content != null) {
                    if (content.analyticsType == VPlayerObject.INTERNAL_ANALYTICS_LOGGING) {
                        // Nothing is sent when the content id is null or the duration is zero; any
                        // exception in this block is discarded.
                        if (content.strID != null && nDurationSeconds != 0) {
                            // Example with 30 seconds: playedDuration=30; timecode, start_time,
                            // buffer_duration and bitrate are all 0; play_status=progress;
                            // language is left empty; the postfix is appended as-is.
                            String strURL = "%s?q=analytics&clip_id=%s&action_type=%s&language=&timecode=%d&playedDuration=%d&start_time=%d&buffer_duration=%d&bitrate=%s&play_status=%s&%s";
                            strURL = String.format(strURL, content.strAnalyticsServer, content.strID,
                                    strActionType,
                                    0,
                                    nDurationSeconds,
                                    0, 0, 0,
                                    strPlayStatus, content.strAnalyticsPostfix);

                            Log.d(TAG, strURL);
                            StringRequest stringRequest = new StringRequest(Request.Method.GET, strURL,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            Log.d(TAG, "Video analytics sent...");
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(TAG, "Video analytics failed to sent...");
                                }
                            });

                            // Sent through the shared Volley queue; success or failure is only
                            // logged.
                            VolleyURLLoader.getInstance(context).addToRequestQueue(stringRequest);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }
}
