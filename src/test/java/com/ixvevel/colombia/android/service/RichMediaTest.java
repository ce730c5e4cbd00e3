/*
 * Drives the ad SDK's rich-media views and activities under Robolectric against a local HTTP
 * server on port 8089, and checks what they show, what they return to their callers and which
 * tracking URLs reach the server. Each test gets a fresh server and SDK from start(), and every
 * media player reports an 8000 ms duration, so advancing the main looper's clock moves playback
 * through its quartiles. The static helpers act as the platform would: they supply texture
 * surfaces, inject touches and pick out child views. Tracking checks wait for the server's counts
 * with await, then sleep briefly so that a late duplicate hit would still be counted before the
 * exact-once assertions.
 */
package com.ixvevel.colombia.android.service;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixvevel.colombia.android.R;
import com.ixvevel.colombia.android.commons.COLOMBIA_PLAYER_STATE;
import com.ixvevel.colombia.android.commons.USER_ACTION;
import com.ixvevel.colombia.android.internal.controller.MediaPlayerService;
import com.ixvevel.colombia.android.internal.views.CloseableLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static com.ixvevel.colombia.android.service.ColombiaTest.await;
import static com.ixvevel.colombia.android.service.ColombiaTest.initialise;
import static com.ixvevel.colombia.android.service.ColombiaTest.load;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad SDK's rich-media jobs, with ads served by the stand-in: unit 210130 answers a VAST video
 * item, 210131 a sponsored-audio one. The host's part: media durations for ShadowMediaPlayer, the
 * player service's binder, texture surfaces and VideoView's prepared and completed events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RichMediaTest {
    /**
     * The Robolectric application: it is used to initialise the SDK, to register the player
     * service's binder and to read shadow state for bound connections and receivers.
     */
    final Context context = RuntimeEnvironment.getApplication();
    StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(8089);
        initialise(context);
        // MediaInfo takes a duration and a preparation delay, so every source lasts 8000 ms and
        // prepares at once. The quartiles therefore fall at 2000, 4000 and 6000 ms, and completion
        // comes at 8000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
    }

    @After
    public void stop() throws Exception {
        // Stopping after each test frees port 8089 for the next test's start().
        server.stop();
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due in that
     * span, which is how playback time passes in these tests.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Robolectric draws nothing, so no TextureView ever receives a surface on its own. This hands
     * the view's listener a 640x360 texture, and the tests call it before they expect playback.
     */
    static void surface(android.view.TextureView view) {
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
    }

    /**
     * Both events share one timestamp and move only 2 pixels, which stays within touch slop, so
     * the view sees a tap rather than a drag or a long press.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 12, 12, 0));
    }

    /**
     * Looks only at direct children and returns the first one of the type, or null. A matching
     * view nested deeper is not found.
     */
    static <T extends View> T child(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) return type.cast(parent.getChildAt(i));
        }
        return null;
    }

    /** The close button is the layout's front child. */
    static void close(CloseableLayout layout) {
        // This relies on nothing being added to the layout after its button.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
    }

    /**
     * Counts requests whose path and query equal this exact string, so an event fired twice gives
     * 2, and the same event sent with its parameters in another order would not be counted.
     */
    int tracked(String event) {
        return server.received("/vast/track?ad=video&e=" + event).size();
    }

    @Test
    public void inlineVideoTracksOnceEachAndResumesAfterFullscreen() throws Exception {
        // The service is created directly and its binder is registered, so that bindService calls
        // from the ad view and from the fullscreen activity connect to this one instance.
        MediaPlayerService service = Robolectric.setupService(MediaPlayerService.class);
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, MediaPlayerService.class), service.onBind(null));
        Item item = load(210130L, 1).response.getPaidItems().get(0);
        // setup() carries the host through resume, so the ad view placed in it is attached to a
        // window.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        ColombiaNativeVideoAdView adView = new ColombiaNativeVideoAdView(host.get());
        RelativeLayout media = new RelativeLayout(host.get());
        adView.addView(media);
        host.get().setContentView(adView);
        adView.setMediaView(media);
        adView.setItem(item);
        adView.commit();
        VastVideoView video = adView.getVideoView();
        surface(video.textureView);
        // After the surface is supplied, 2500 ms of looper time lets playback begin.
        idle(2500);
        assertTrue(video.isPlaying());

        // Robolectric only records started activities, so the fullscreen intent is read back and
        // VideoActivity is built from it by hand.
        video.container.performClick();
        Intent fullscreen = shadowOf(host.get()).getNextStartedActivity();
        // The host is paused as the platform would pause it under the fullscreen activity, and it
        // is resumed later to return playback to the inline view.
        host.pause();
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, fullscreen).setup();
        surface(screen.get().textureView);
        // The fullscreen screen shows a call-to-action button with the item's text.
        assertEquals("See the range", child(screen.get().rootLayout, Button.class).getText().toString());
        // A position below the duration shows that fullscreen carries on from the inline position
        // and does not start at the end.
        assertTrue(screen.get().controller.mediaControl.getCurrentPosition() < screen.get().controller.mediaControl.getDuration());
        ViewGroup controls = (ViewGroup) screen.get().controller.getChildAt(0);
        // The first control pauses playback, and the next click on it resumes. The pause shows on
        // the inline VastVideoView, so both screens drive one player.
        controls.getChildAt(0).performClick();
        assertFalse(video.isPlaying());
        controls.getChildAt(0).performClick();
        controls.getChildAt(1).performClick();
        screen.get().onBackPressed();
        host.resume();
        assertTrue(video.isPlaying());
        // Together with the 2500 ms already played, 6000 ms more covers the 8000 ms clip, so
        // completion is reached.
        idle(6000);

        await(() -> tracked("complete") == 1);
        Thread.sleep(300);
        // Each event must arrive exactly once across inline play, fullscreen, pause, resume and
        // the sound changes.
        for (String event : new String[]{"impression", "creativeView", "start", "firstQuartile", "midpoint",
                "thirdQuartile", "complete", "fullscreen", "unmute", "pause", "resume", "mute"}) {
            assertEquals(event, 1, tracked(event));
        }
        assertEquals("no tap on the ad, no click", 0, server.received("/ad/click?id=v1").size());

        // Fullscreen again, closed by the system without Back: it lets go of what it holds.
        video.container.performClick();
        ActivityController<VideoActivity> closed = Robolectric.buildActivity(VideoActivity.class,
                shadowOf(host.get()).getNextStartedActivity()).setup();
        surface(closed.get().textureView);
        // The count is taken before destruction so that the assertion shows exactly one connection
        // released.
        int bound = shadowOf((Application) context).getBoundServiceConnections().size();
        closed.pause().stop().destroy();
        assertEquals(bound - 1, shadowOf((Application) context).getBoundServiceConnections().size());
        // The noisy-audio receiver must be unregistered once the activity is destroyed.
        assertTrue(shadowOf((Application) context).getReceiversForIntent(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)).isEmpty());
        AudioManager audio = closed.get().getSystemService(AudioManager.class);
        // Audio focus must be abandoned with the listener that holds this activity.
        assertSame(closed.get(), ((AudioFocusListener) shadowOf(audio).getLastAbandonedAudioFocusListener()).activity);
    }

    @Test
    public void interstitialPlaysAndEndsAsSkippedClosedOrClicked() throws Exception {
        // Each of the three activities below is built from this same intent and item.
        Intent intent = new Intent(context, InterstitialActivity.class)
                .putExtra("item", load(210130L, 2).response.getPaidItems().get(0));
        InterstitialActivity tapped = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        VideoView videoView = tapped.findViewById(R.id.videoview);
        // VideoView's shadow never prepares on its own, so the prepared listener is fired by hand
        // to start playback.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertTrue(videoView.isPlaying());
        tap(videoView);
        // A tap on the video opens the item's click-through URL.
        assertEquals("http://127.0.0.1:8089/vast/landing?ad=video", shadowOf(tapped).getNextStartedActivity().getDataString());
        close((CloseableLayout) tapped.findViewById(R.id.interstitial_layout));
        assertTrue(tapped.isFinishing());
        // The result intent records both the click and the way the screen was closed.
        assertEquals("CLICK", shadowOf(tapped).getResultIntent().getStringExtra("action"));
        assertEquals(USER_ACTION.USER_CLOSED.name(), shadowOf(tapped).getResultIntent().getStringExtra("userAction"));
        // The click tracker and the start event must both reach the server.
        await(() -> server.received("/ad/click?id=v1").size() == 1 && tracked("start") == 1);

        InterstitialActivity skipped = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        // The skip control is the interstitial layout's direct Button child.
        child((ViewGroup) skipped.findViewById(R.id.interstitial_layout), Button.class).performClick();
        assertTrue(skipped.isFinishing());
        assertEquals(USER_ACTION.SKIPPED.name(), shadowOf(skipped).getResultIntent().getStringExtra("userAction"));

        InterstitialActivity failed = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        VideoView failedView = failed.findViewById(R.id.videoview);
        // As the platform does, an error left unhandled goes on to the completion listener.
        if (!shadowOf(failedView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)) {
            shadowOf(failedView).getOnCompletionListener().onCompletion(null);
        }
        assertTrue(failed.isFinishing());
        // A playback error finishes the activity with VIDEO_ERROR as its action.
        assertEquals("VIDEO_ERROR", shadowOf(failed).getResultIntent().getStringExtra("action"));
    }

    @Test
    public void interstitialPlayedToItsEndTracksEachEventOnce() throws Exception {
        Intent intent = new Intent(context, InterstitialActivity.class)
                .putExtra("item", load(210130L, 2).response.getPaidItems().get(0));
        VideoView videoView = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get().findViewById(R.id.videoview);
        // With an 8000 ms duration the quartiles fall at 2000, 4000 and 6000 ms, so seeking to
        // 6000 reaches the third quartile.
        shadowOf(videoView).setDuration(8000);
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        videoView.seekTo(6000);
        await(() -> tracked("thirdQuartile") == 1);
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        await(() -> tracked("complete") == 1);
        Thread.sleep(300);
        // The first quartile and the midpoint are also counted once, even though the seek jumped
        // past them.
        for (String event : new String[]{"impression", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            assertEquals(event, 1, tracked(event));
        }
    }

    @Test
    public void sponsoredAudioPlaysWithItsCompanions() throws Exception {
        Item item = load(210131L, 1).response.getPaidItems().get(0);
        Activity host = Robolectric.setupActivity(Activity.class);
        ColombiaNativeSponsoredAdView adView = new ColombiaNativeSponsoredAdView(host);
        host.setContentView(adView);
        adView.setItem(item);
        adView.commit();
        WebView companion = adView.findViewById(R.id.web_view);
        // Flag 0 is Base64.DEFAULT, which ends the output with a newline, so trim() is needed
        // before it can be searched for in the loaded page.
        String pre = Base64.encodeToString("companion pre".getBytes(), 0).trim();
        await(() -> shadowOf(companion).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(companion).getLastLoadDataWithBaseURL().data.contains(pre));
        // The pre-roll audio starts as soon as commit() runs.
        assertEquals(COLOMBIA_PLAYER_STATE.STARTED, adView.getMediaPlayerState());

        // After 8000 ms the pre-roll audio has reached its end.
        idle(8000);
        assertEquals(COLOMBIA_PLAYER_STATE.COMPLETED, adView.getMediaPlayerState());
        String post = Base64.encodeToString("companion post".getBytes(), 0).trim();
        await(() -> shadowOf(companion).getLastLoadDataWithBaseURL().data.contains(post));
        // The post companion is loaded and the player is STARTED again, so a second audio plays
        // after the first completes.
        assertEquals(COLOMBIA_PLAYER_STATE.STARTED, adView.getMediaPlayerState());
        Thread.sleep(200);
        // One impression is counted for the whole sequence, not one for each audio.
        assertEquals(1, server.received("/vast/track?ad=sponsored&e=impression").size());
    }

    @Test
    public void aTapOnTheSponsoredBannerAddsTheSponsorsAudiencesToTheNextRequest() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        ColombiaNativeSponsoredAdView adView = new ColombiaNativeSponsoredAdView(host);
        host.setContentView(adView);
        adView.setItem(load(210131L, 1).response.getPaidItems().get(0));
        adView.commit();
        tap(adView);
        load(210108L, 3);
        // The next ad request carries the sponsor's audiences as a URL-encoded comma list, so
        // "%2C" separates the values.
        assertTrue(server.received("/ad/210108").get(0).contains("&auds=all%2Ccoffee%2Cradio&"));
    }

    @Test
    public void overlayClosesWithItsButton() throws Exception {
        Item item = load(210130L, 3).response.getPaidItems().get(0);
        Activity host = Robolectric.setupActivity(Activity.class);
        List<Object> closed = new ArrayList<>();
        AdOverlayView overlay = new AdOverlayView(host, item, (closedItem, action) -> closed.add(action));
        overlay.show();
        // The overlay only reaches the window once the main looper runs, so the test idles before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay.isAttachedToWindow());
        close(overlay);
        assertNull(overlay.getParent());
        // The close callback runs exactly once, with USER_CLOSED.
        assertEquals(List.of(USER_ACTION.USER_CLOSED), closed);
    }

    @Test
    public void leadGenAdClickShowsTheFormTracksTheSubmitAndCancels() throws Exception {
        Item item = load(210132L, 1).response.getPaidItems().get(0);
        AdClickManager.getInstance().handleClick(item);
        // handleClick starts the form activity from the application context, so the application's
        // shadow records it.
        Intent intent = shadowOf((Application) context).getNextStartedActivity();
        LeadGenActivity form = Robolectric.buildActivity(LeadGenActivity.class, intent).setup().get();
        assertEquals("<form id=\"9001\"><input name=\"phone\"/></form>", shadowOf(form.mWebView).getLastLoadDataWithBaseURL().data);
        // The page reaches the activity through the JavaScript interface registered as
        // "ColombiaSdk".
        LeadGenActivity.LeadGenInterface bridge =
                (LeadGenActivity.LeadGenInterface) shadowOf(form.mWebView).getJavascriptInterface("ColombiaSdk");
        bridge.onSubmit("http://127.0.0.1:8089/vast/track?ad=leadgen&e=submit");
        shadowOf(Looper.getMainLooper()).idle();
        // After a submit the WebView shows the success message, and the activity then finishes on
        // its own.
        assertTrue(shadowOf(form.mWebView).getLastLoadData().data.contains(form.SUCCESS_MSG));
        await(() -> form.isFinishing());
        assertEquals(1, server.received("/vast/track?ad=leadgen&e=submit").size());

        // The same intent is reused with a different item id.
        LeadGenActivity cancelled = Robolectric.buildActivity(LeadGenActivity.class, intent.putExtra("itemId", "9002")).setup().get();
        // The page calls the bridge on a thread of its own; the WebView is called on its thread.
        Thread bridgeThread = new Thread(((LeadGenActivity.LeadGenInterface) shadowOf(cancelled.mWebView).getJavascriptInterface("ColombiaSdk"))::onCancel);
        bridgeThread.start();
        bridgeThread.join();
        // The activity finishes at once on the bridge's thread.
        assertTrue(cancelled.isFinishing());
        // The page's close call is posted to the main looper, so nothing has loaded until the
        // looper runs.
        assertNull(shadowOf(cancelled.mWebView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onColombiaSDKClose()", shadowOf(cancelled.mWebView).getLastLoadedUrl());
    }
}
