/*
 * End-to-end Robolectric tests of SyleRixPlayers.play against the local server on port 8089: a
 * clip id is fetched, turned into a started PlayerActivity whose "boxplayer" fragment plays, and a
 * VPlayerStatus is reported when it ends. The shadow media player records each prepared source in
 * played and gives it a length, so tests can check which URL played and how far looper time moved
 * it. The tests cover the resume dialog, the bitrate chooser, error alerts, the web player,
 * casting to a connected device, ads at their cue points, and an ad that cannot be found. setUp
 * and tearDown start and stop the server and restore the bitrate choice and the Play services
 * state.
 */
package vplayer.sylerix.com.vp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import com.sylerix.vplayer.player.PlayerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobile.sylerix.til.com.core.CoreUtils;
import standin.StandInServer;
import vplayer.sylerix.com.vp.cast.BoxCast;
import vplayer.sylerix.com.vp.playerinterfaces.IBoxVPlayer;
import vplayer.sylerix.com.vp.playerinterfaces.IBoxVPlayerEvents;
import vplayer.sylerix.com.vp.playermdo.VPlayerObject;
import vplayer.sylerix.com.vp.playermdo.VPlayerStatus;
import vplayer.sylerix.com.vp.playermdo.VPlayerStreamObject;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyleRixPlayersTest {
    private StandInServer server;
    private AppCompatActivity caller;
    /**
     * Every status the play listener reports, in order; a test reads index 0 for its first
     * playback and index 1 for its second.
     */
    private final List<VPlayerStatus> statuses = new ArrayList<>();
    /**
     * The last DataSource the media player was asked to prepare, set by the media info provider.
     */
    private DataSource played;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(8089);
        // The host's part: the media framework finds a ten-minute video behind any stream URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played = source;
            // 600,000 ms of media with no preparation delay, ready as soon as the player asks.
            return new ShadowMediaPlayer.MediaInfo(600000, 0);
        });
        caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Makes the freshly built activity the context SyleRixPlayers uses.
        SyleRixPlayers.getInstance().setContext(caller);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        SyleRixPlayers.getInstance().setDesiredBitrate(SyleRixPlayers.DesiredBitrate.DESIRED_BITRATE_AUTO);
        // Runs after every test so a device connected in a cast test does not stay connected.
        noPlayServices();
    }

    /**
     * The host's part: a device with Play services, where the application starts BoxCast. Their 8.4.0 check
     * accepts only Google-signed packages, so its stored result stands for them here.
     */
    public static void playServicesOnTheDevice() {
        // 1 marks Play services as present before BoxCast is initialised with the application.
        CoreUtils.nPlayServices = 1;
        BoxCast.getInstance().initBoxCast(RuntimeEnvironment.getApplication(), null);
    }

    /** Back to this host, where the check finds no Play services: the device picked before goes away. */
    public static void noPlayServices() {
        // A device can only have been connected when services were marked present, so only then is
        // it disconnected.
        if (CoreUtils.nPlayServices == 1)
            VideoCastManager.getInstance().setDeviceConnected(false);
        // -1 marks Play services as absent again.
        CoreUtils.nPlayServices = -1;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for Volley's answer and the delayed start of the player, as the system would see it. */
    private Intent awaitStarted() throws InterruptedException {
        // Up to 300 rounds of 50 ms looper time and a 10 ms real sleep, so answers from other
        // threads can be posted and the delayed launch can run.
        for (int i = 0; i < 300; i++) {
            Intent next = shadowOf(caller).getNextStartedActivity();
            if (next != null) return next;
            idle(50);
            Thread.sleep(10);
        }
        // fail throws, so the null after it is never returned.
        fail("no player was started");
        return null;
    }

    private ActivityController<PlayerActivity> play(String id, long resumeMs) throws InterruptedException {
        SyleRixPlayers.getInstance().play(caller, id, resumeMs, null, statuses::add);
        // setup runs create, start and resume, which attaches the "boxplayer" fragment that
        // fragment() looks up.
        return Robolectric.buildActivity(PlayerActivity.class, awaitStarted()).setup();
    }

    private static PlayerFragment fragment(ActivityController<PlayerActivity> player) {
        return (PlayerFragment) player.get().getSupportFragmentManager().findFragmentByTag("boxplayer");
    }

    private DataSource source(String url) {
        // Builds the same DataSource the media player receives, so it compares equal to played.
        return DataSource.toDataSource(caller, Uri.parse(url));
    }

    @Test
    public void playsAClipAndReportsThePlayedPosition() throws Exception {
        // High makes the 1080 stream the one chosen, as the next assertions expect.
        SyleRixPlayers.getInstance().setDesiredBitrate(SyleRixPlayers.DesiredBitrate.DESIRED_BITRATE_HIGH);
        ActivityController<PlayerActivity> player = play("100001", 0);
        // Five seconds of looper time move the shadow media player five seconds into the clip.
        idle(5000);
        assertTrue(fragment(player).isPlaying());
        assertEquals(source("http://video.media-host.example/v/hvc0001/1080.mp4"), played);
        // The analytics request goes out on another thread, so this polls for up to about five
        // seconds of real time.
        for (int i = 0; i < 100 && server.received("/?q=analytics").isEmpty(); i++) Thread.sleep(50);
        assertTrue(server.received("/?q=analytics").get(0).contains("clip_id=100001&action_type=movie_start"));

        // Tearing down the activity is what sends the first status.
        player.pause().stop().destroy();
        assertEquals(1, statuses.size());
        assertEquals("100001", statuses.get(0).strVideoID);
        assertEquals(600000, statuses.get(0).nVideoDuration);
        // About 5000 ms played, with a second of slack each way; the message shows the actual
        // value if it fails.
        assertTrue("" + statuses.get(0).nPlayDuration, statuses.get(0).nPlayDuration >= 4000 && statuses.get(0).nPlayDuration <= 6000);

        // A clip shorter than the 30 s cap reports it played from the start, not a negative time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        // The same clip again; its status lands at index 1.
        player = play("100001", 0);
        idle(5000);
        player.pause().stop().destroy();
        assertEquals(20000, statuses.get(1).nVideoDuration);
        assertEquals(0, statuses.get(1).nPlayDuration);
    }

    @Test
    public void resumeDialogSeeksOrStartsOver() throws Exception {
        // A saved position of 60,000 ms makes the resume dialog appear as soon as the activity is
        // set up.
        ActivityController<PlayerActivity> player = play("100006", 60000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2000);
        // Resumed from 60,000 ms and then played for 2 s, the position is at least 61,000 ms.
        assertTrue(fragment(player).getCurrentPosition() >= 61000);
        player.pause().stop().destroy();

        player = play("100006", 60000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(2000);
        assertTrue(fragment(player).isPlaying());
        // Starting over from 0 and playing 2 s leaves the position at 3000 ms or less.
        assertTrue(fragment(player).getCurrentPosition() <= 3000);
    }

    @Test
    public void bitrateChooserSwitchesTheStream() throws Exception {
        ActivityController<PlayerActivity> player = play("100006", 0);
        idle(3000);
        // The bitrate button opens the chooser dialog read below.
        player.get().findViewById(R.id.vp_bitrate).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        RadioButton first = (RadioButton) chooser.findViewById(R.id.button_bitratechooser1);
        assertEquals("HD video quality (720P)", first.getText().toString());
        // For this clip the third option is shown and the fourth hidden.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.button_bitratechooser3).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.button_bitratechooser4).getVisibility());
        // Choosing the first option and confirming switches the stream.
        first.performClick();
        chooser.findViewById(R.id.button_bitratechooser_yes).performClick();
        idle(1000);
        // The new source is the 720 stream of the same clip.
        assertEquals(source("http://video.media-host.example/v/hvc0006/720.mp4"), played);
        assertTrue(fragment(player).isPlaying());
        // At least 3000 ms, so the switch keeps the position reached instead of starting over.
        assertTrue(fragment(player).getCurrentPosition() >= 3000);
    }

    /** Waits for the alert that follows the progress dialog and returns its message. */
    private String alertAfterPlay(String id) throws InterruptedException {
        // No listener is passed, so only the alert is observed.
        SyleRixPlayers.getInstance().play(caller, id, 0, null, null);
        for (int i = 0; i < 300; i++) {
            android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is itself an AlertDialog, so the loading dialog must be skipped to
            // reach the error alert.
            if (alert != null && !(alert instanceof ProgressDialog)) {
                // Resetting clears the latest alert, so the next call cannot read this one again.
                ShadowAlertDialog.reset();
                return shadowOf(alert).getMessage().toString();
            }
            idle(50);
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void errorsShowTheirAlert() throws Exception {
        // A clip the server does not know gives a message that names its id.
        assertEquals("The clip 999999 was not found.", alertAfterPlay("999999"));
        // Clip 100004 gives the generic error message.
        assertEquals(caller.getString(R.string.vplayer_generic_error), alertAfterPlay("100004"));
        ConnectivityManager cm = (ConnectivityManager) caller.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request ends in the internet error alert.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(caller.getString(R.string.vplayer_internet_error), alertAfterPlay("100001"));
        // None of the three failures started a player.
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void webPlayerLoadsTheFirstStream() throws Exception {
        VPlayerObject vpo = new VPlayerObject();
        // Type 3 selects the web player, which loads the first stream's URL into its WebView.
        vpo.playerType = 3;
        VPlayerStreamObject vso = new VPlayerStreamObject();
        vso.strURL = "http://127.0.0.1:8089/embed/100001";
        vpo.arrStreams.add(vso);
        SyleRixPlayers.getInstance().play(caller, vpo, 0, null);
        // Only create and start are run, which is already enough for the web view to load its URL.
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, awaitStarted()).create().start().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("boxplayer") instanceof WebPlayerFragment);
        assertEquals(vso.strURL, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        // Started without its content, it shows the error alert and removes itself.
        caller.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WebPlayerFragment(), "web").commitNow();
        // 100 ms of looper time lets the fragment show its alert and remove itself.
        idle(100);
        assertEquals(caller.getString(R.string.vplayer_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(caller.getSupportFragmentManager().findFragmentByTag("web"));
    }

    @Test
    public void castLoadsTheClipOntoTheDevice() throws Exception {
        playServicesOnTheDevice();
        // With a device connected, play loads the clip onto it instead of starting a local player.
        VideoCastManager.getInstance().setDeviceConnected(true);
        SyleRixPlayers.getInstance().play(caller, "100001", 0, null, statuses::add);
        // The cast path reports its status once the clip is loaded, so the wait ends on the first
        // status.
        for (int i = 0; i < 300 && statuses.isEmpty(); i++) {
            idle(50);
            Thread.sleep(10);
        }
        MediaInfo media = VideoCastManager.getInstance().getRemoteMediaInformation();
        assertEquals("http://video.media-host.example/v/hvc0001/1080.mp4", media.getContentId());
        assertEquals("The Last Monsoon", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // Image 0 is the cover and image 1 the player image.
        assertEquals("http://images.vendor.example/hvc0001/dvdcover_230x332.jpg", media.getMetadata().getImages().get(0).getUrl().toString());
        assertEquals("http://images.vendor.example/hvc0001/player.jpg", media.getMetadata().getImages().get(1).getUrl().toString());
        assertEquals("100001", statuses.get(0).strVideoID);
        idle(500);
        // Nothing was started on the phone while casting.
        assertNull(shadowOf(caller).getNextStartedActivity());
        // The device's progress reaches the cast watcher: 30 s played send a progress ping.
        idle(35000);
        for (int i = 0; i < 100 && server.received("/?q=analytics").isEmpty(); i++) Thread.sleep(50);
        assertTrue(server.received("/?q=analytics").get(0).contains("clip_id=100001&action_type=play&language=&timecode=0&playedDuration=30&start_time=0&buffer_duration=0&bitrate=0&play_status=progress&"));

        // A clip saved at 95 s: each button of the resume dialog loads it once.
        castFrom95s(DialogInterface.BUTTON_POSITIVE);
        // The list of positions keeps every load: 0 from the first cast, then 95000 after
        // resuming.
        assertEquals(Arrays.asList(0, 95000), VideoCastManager.getInstance().getLoadedPositions());
        castFrom95s(DialogInterface.BUTTON_NEGATIVE);
        // Starting over adds a load at 0.
        assertEquals(Arrays.asList(0, 95000, 0), VideoCastManager.getInstance().getLoadedPositions());
    }

    /** Plays 100001 saved at 95 s with a device connected and answers the resume dialog. */
    private void castFrom95s(int button) throws InterruptedException {
        // No listener: this helper only checks where the device loads the clip.
        SyleRixPlayers.getInstance().play(caller, "100001", 95000, null, null);
        // Waits until the resume dialog, a support AlertDialog, is actually showing before
        // clicking.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(500);
    }

    @Test
    public void aDevicePickedWhileAClipPlaysTakesItOver() throws Exception {
        playServicesOnTheDevice();
        // Services are present but no device yet, so the clip plays locally first.
        PlayerFragment local = fragment(play("100001", 0));
        idle(10000);
        assertTrue(local.isPlaying());
        // Connecting a device mid-play sends the same 1080 stream to it and stops the local
        // player.
        VideoCastManager.getInstance().setDeviceConnected(true);
        assertEquals("http://video.media-host.example/v/hvc0001/1080.mp4", VideoCastManager.getInstance().getRemoteMediaInformation().getContentId());
        assertFalse(local.isPlaying());
    }

    /** Records the ad calls the player's listeners get: "<method> <ad id> <percent>" as each has them. */
    private static List<String> adCalls() {
        List<String> calls = new ArrayList<>();
        // arrEvent is static, so it is cleared first to keep listeners from earlier tests out of
        // the record.
        IBoxVPlayer.arrEvent.clear();
        IBoxVPlayer.arrEvent.add((IBoxVPlayerEvents) Proxy.newProxyInstance(IBoxVPlayerEvents.class.getClassLoader(),
                new Class<?>[]{IBoxVPlayerEvents.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("playerAd"))
                        calls.add(method.getName() + (args == null ? "" : " " + args[1] + (args.length > 3 ? " " + args[3] : "")));
                    return null;
                }));
        return calls;
    }

    /** Idles the main looper while other threads and the server work, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 50 ms looper time and a 10 ms sleep, then one final assertion.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Paper Kites has a pre-roll, a mid-roll at 120 s and a post-roll; the stand-in server answers
     * their VAST, whose ads last ten seconds. After the post-roll the player closes by itself.
     */
    @Test
    public void cuePointsPlayTheirAds() throws Exception {
        // The three ad media URLs the server's VAST answers point to, in cue order.
        List<DataSource> ads = List.of(source("http://127.0.0.1:8089/vast/media/preroll.mp4"), source("http://127.0.0.1:8089/vast/media/midroll.mp4"),
                source("http://127.0.0.1:8089/vast/media/postroll.mp4"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played = source;
            // Ads last 10,000 ms and the content 600,000 ms, so the idles below cross each ad.
            return new ShadowMediaPlayer.MediaInfo(ads.contains(source) ? 10000 : 600000, 0);
        });
        List<String> calls = adCalls();
        ActivityController<PlayerActivity> player = play("100003", 0);
        // The ad layer is visible only while an ad plays, which is how each ad break is detected.
        View adLayer = player.get().findViewById(R.id.vp_ad_player);
        await(() -> adLayer.getVisibility() == View.VISIBLE);
        assertEquals(ads.get(0), played);
        // 10.5 s covers the 10 s pre-roll, after which the layer hides and content starts.
        idle(10500);
        assertEquals(View.GONE, adLayer.getVisibility());
        assertTrue(fragment(player).isPlaying());
        // Content is still near its start, so the pre-roll did not eat into it.
        assertTrue(fragment(player).getCurrentPosition() < 1000);
        for (int i = 0; i < 100 && server.received("/?q=adanalytics").isEmpty(); i++) Thread.sleep(50);
        // The ad analytics ping carries the clip id and the campaign of the ad.
        assertTrue(server.received("/?q=adanalytics").get(0).contains("clip_id=100003&ad_campaign_id=cmp-201&"));

        // 125 s of looper time carries the content past the 120 s mid-roll cue.
        idle(125000);
        await(() -> adLayer.getVisibility() == View.VISIBLE);
        assertEquals(ads.get(1), played);
        long paused = fragment(player).getCurrentPosition();
        // The content paused at or after the 120 s cue for the mid-roll.
        assertTrue("" + paused, paused >= 120000);
        // 12 s covers the 10 s mid-roll, and content resumes beyond where it paused.
        idle(12000);
        assertEquals(View.GONE, adLayer.getVisibility());
        assertTrue(fragment(player).isPlaying());
        assertTrue(fragment(player).getCurrentPosition() > paused);

        // Idles to 500 ms past the 600,000 ms end, measured from the current position.
        idle(600500 - fragment(player).getCurrentPosition());
        await(() -> adLayer.getVisibility() == View.VISIBLE);
        assertEquals(ads.get(2), played);
        // No status yet: it comes only when the player closes after the post-roll.
        assertTrue(statuses.isEmpty());
        idle(10500);
        assertTrue(player.get().isFinishing());
        assertEquals(1, statuses.size());
        assertEquals("100003", statuses.get(0).strVideoID);
        List<String> expected = new ArrayList<>();
        // Each ad is expected to start, reach 25, 50 and 75 percent, and complete twice.
        for (String ad : List.of("preroll", "midroll", "postroll"))
            expected.addAll(List.of("playerAdStarted " + ad, "playerAdProgress " + ad + " 25", "playerAdProgress " + ad + " 50",
                    "playerAdProgress " + ad + " 75", "playerAdCompleted " + ad, "playerAdCompleted " + ad));
        // Asking for the post-roll marks the player released, and a released player's ad start
        // notifies no listener.
        expected.remove("playerAdStarted postroll");
        assertEquals(expected, calls);
    }

    @Test
    public void anAdThatIsNotFoundLeavesTheContentPlaying() throws Exception {
        VPlayerObject vpo = new VPlayerObject();
        vpo.playerType = 2;
        VPlayerStreamObject vso = new VPlayerStreamObject();
        vso.strURL = "http://video.media-host.example/v/hvc0001/1080.mp4";
        vpo.arrStreams.add(vso);
        // Cue 0 makes this a pre-roll whose VAST request finds no ad.
        vpo.arrAds.add(SyleRixPlayers.getInstance().createAd("http://127.0.0.1:8089/vast?ad=none", "cmp-404", 0));
        List<String> calls = adCalls();
        SyleRixPlayers.getInstance().play(caller, vpo, 0, null);
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, awaitStarted()).setup();
        // Waits for the first recorded ad call, which is the error.
        await(() -> !calls.isEmpty());
        assertEquals(List.of("playerAdError"), calls);
        // The VAST URL is requested exactly once.
        assertEquals(1, server.received("/vast?ad=none").size());
        idle(2000);
        // Two seconds later the content is playing despite the failed ad.
        assertTrue(fragment(player).isPlaying());
    }
}
