/*
 * Robolectric tests of rules inside the player library that need no server. They cover how stream
 * JSON becomes a VPlayerObject with ordered, labelled streams, and the alert for a malformed
 * response. They also cover which start the resume dialog runs, the ad controller and cue-point
 * bar, which qualities are marked preferred for each bitrate choice and network, how a stream is
 * picked from them, how ads are found at cue points, and how a content type is inferred. Each test
 * gets a fresh AppCompatActivity as the SyleRixPlayers context, and tearDown puts the desired
 * bitrate back to auto so a setting made by one test does not carry into the next.
 */
package vplayer.sylerix.com.vp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vplayer.sylerix.com.vp.SyleRixPlayers.DesiredBitrate;
import vplayer.sylerix.com.vp.adplayer.IMAAdPlayerController;
import vplayer.sylerix.com.vp.adplayer.IMAProgressBar;
import vplayer.sylerix.com.vp.adplayer.VideoPlayerWithAdPlayback;
import vplayer.sylerix.com.vp.playermdo.AdQueue;
import vplayer.sylerix.com.vp.playermdo.VPlayerObject;
import vplayer.sylerix.com.vp.playermdo.VPlayerStreamObject;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    /**
     * Obtained through getInstance, so setDesiredBitrate changes state that other tests in this
     * class also read; tearDown resets it.
     */
    private final SyleRixPlayers players = SyleRixPlayers.getInstance();
    private AppCompatActivity caller;

    @Before
    public void setUp() {
        caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        players.setContext(caller);
    }

    @After
    public void tearDown() {
        players.setDesiredBitrate(DesiredBitrate.DESIRED_BITRATE_AUTO);
    }

    /**
     * Makes the connectivity manager report a connected active network of the given type, and the
     * telephony manager report the given mobile network type, before preferred is asked.
     */
    private void network(int type, int mobileType) {
        ConnectivityManager cm = (ConnectivityManager) caller.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) caller.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(mobileType);
    }

    /** Which of the qualities createStreamObject marks preferred. */
    private List<Integer> preferred(int... qualities) {
        List<Integer> result = new ArrayList<>();
        for (int q : qualities)
            if (players.createStreamObject("u", "n", "t", q, q).isPreferredQuality) result.add(q);
        return result;
    }

    @Test
    public void streamKeysAreDecodedLabelledAndSorted() throws Exception {
        // Seven stream keys arrive in no particular order: known qualities, qauto, qhd, qlite and
        // an unknown qxyz, plus a caption map with "Null" for q720 and "SD" for q480.
        String json = "{\"header\":{},\"body\":{\"objectid\":\"7\",\"streamInfo\":{\"streams\":{"
                + "\"qlite\":\"l\",\"q240\":\"a\",\"q720\":\"c\",\"qauto\":\"x\",\"q480\":\"b\",\"qxyz\":\"z\",\"qhd\":\"h\"},"
                + "\"streamlabel\":{\"q720\":\"Null\",\"q480\":\"SD\"}}}}";
        // This overload takes the response text directly; with a resume position of 0 no dialog
        // interrupts the launch.
        players.play(json, caller, "7", 0, null);
        // 300 ms of looper time lets the delayed launch run, so the started intent can be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent started = shadowOf(caller).getNextStartedActivity();
        VPlayerObject vpo = (VPlayerObject) started.getSerializableExtra("content");
        // The resulting VPlayerObject is typed 2, which is also the type other tests in this
        // document give to a stream played in PlayerActivity.
        assertEquals(2, vpo.playerType);
        StringBuilder order = new StringBuilder();
        // Each stream is written as type=name/bitrate; for example q480 becomes "480=SD/480".
        for (VPlayerStreamObject vso : vpo.arrStreams)
            order.append(vso.strType).append('=').append(vso.strName).append('/').append(vso.nBitrateQuality).append(';');
        // With a caption map, a key without a caption keeps "" and "null" falls back to the default.
        assertEquals("auto=/-1;hd=/1800;720=HD video quality (720P)/720;480=SD/480;240=/240;lite=/18;xyz=/0;", order.toString());

        // With no caption map the names are generated: 300 is already "Medium" and 299 is still
        // "Low", so 300 is where the medium band begins, and an unknown key gets "XYZ video
        // quality".
        players.play("{\"header\":{},\"body\":{\"streamInfo\":{\"streams\":{\"qauto\":\"x\",\"qhd\":\"h\",\"qlite\":\"l\",\"qxyz\":\"z\",\"q300\":\"m\",\"q299\":\"s\"}}}}", caller, "8", 0, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        order.setLength(0);
        for (VPlayerStreamObject vso : ((VPlayerObject) shadowOf(caller).getNextStartedActivity().getSerializableExtra("content")).arrStreams)
            order.append(vso.strName).append(';');
        assertEquals("Auto;HD;Medium video quality (300P);Low video quality (299P);Lite;XYZ video quality;", order.toString());

        // "source" names where the streams come from; it is no stream.
        players.play("{\"header\":{},\"body\":{\"streamInfo\":{\"streams\":{\"source\":\"cdn\",\"q480\":\"b\"}}}}", caller, "9", 0, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Only q480 remains as a stream, so the list holds one entry.
        assertEquals(1, ((VPlayerObject) shadowOf(caller).getNextStartedActivity().getSerializableExtra("content")).arrStreams.size());
    }

    @Test
    public void aResponseWithoutHeaderOrBodyShowsTheErrorAlert() {
        // Without header and body the error alert appears at once, before any looper time passes,
        // and no player activity follows.
        players.play("{\"status\":\"down\"}", caller, "9", 0, null);
        assertEquals(caller.getString(R.string.vplayer_generic_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    /** A player that records the start the resume dialog asks for. */
    public static class ResumeChoice extends BasePlayerFragment {
        /**
         * Records which start the dialog chose instead of starting real playback.
         */
        final List<String> starts = new ArrayList<>();
        /**
         * Called when the dialog asks to resume from the saved position.
         */
        @Override protected void initPlayback() { starts.add("resume"); }
        /**
         * Called when the dialog asks to start from the beginning.
         */
        @Override protected void resetPlayback() { starts.add("start over"); }
    }

    @Test
    public void theResumeDialogRunsTheChosenStartOnly() {
        // One fresh fragment per button, so each recorded list shows the effect of a single click.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            ResumeChoice player = new ResumeChoice();
            // commitNow attaches the fragment at once, so it has a host for its dialog before
            // playVideoFirstTime runs.
            caller.getSupportFragmentManager().beginTransaction().add(player, null).commitNow();
            player.playVideoFirstTime();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one entry, so a click runs its own start and never the other one as well.
            assertEquals(List.of(button == DialogInterface.BUTTON_POSITIVE ? "resume" : "start over"), player.starts);
        }
    }

    @Test
    public void adPartsBeforeAnyAdAndTheCueTicks() {
        // No ad has loaded yet: there is no ad id.
        assertNull(new IMAAdPlayerController(caller, new VideoPlayerWithAdPlayback(caller, null), null, null).getAdID());
        // Cue points draw ticks on the bar; nothing paints over the whole bar.
        IMAProgressBar bar = new IMAProgressBar(caller);
        // The bar needs a width before drawing; 400 by 40 gives the ticks somewhere to land.
        bar.layout(0, 0, 400, 40);
        // One cue at 30,000 ms of a 120,000 ms video, a quarter of the way along.
        bar.setAdCuePoints(new ArrayList<>(List.of(30000)), 120000);
        Canvas canvas = new Canvas();
        bar.draw(canvas);
        assertNull(shadowOf(canvas).getDrawnPaint());
        assertTrue(shadowOf(canvas).hasDrawnPath());
    }

    @Test
    public void preferredQualityFollowsTheChoiceAndTheNetwork() {
        // -1 is auto, 18 lite and 1800 hd; the others sit on both sides of the band edges checked
        // below.
        int[] all = {-1, 18, 299, 300, 480, 490, 500, 700, 701, 1800};
        players.setDesiredBitrate(DesiredBitrate.DESIRED_BITRATE_HIGH);
        // High marks 500 and everything above it.
        assertEquals(List.of(500, 700, 701, 1800), preferred(all));
        players.setDesiredBitrate(DesiredBitrate.DESIRED_BITRATE_MEDIUM);
        // Medium marks 300 up to 490; 500 already belongs to high.
        assertEquals(List.of(300, 480, 490), preferred(all));
        players.setDesiredBitrate(DesiredBitrate.DESIRED_BITRATE_LOW);
        // Low marks lite and 299, but not auto.
        assertEquals(List.of(18, 299), preferred(all));

        players.setDesiredBitrate(DesiredBitrate.DESIRED_BITRATE_AUTO);
        network(ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        // On Wi-Fi with auto, 300 to 700 are preferred; 701 and hd are left out.
        assertEquals(List.of(300, 480, 490, 500, 700), preferred(all));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // On LTE the band narrows to 300 and 480, dropping 490 and above.
        assertEquals(List.of(300, 480), preferred(all));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        // On EDGE only auto, lite and 299 remain.
        assertEquals(List.of(-1, 18, 299), preferred(all));
    }

    /**
     * Builds a stream with just the two fields getPreferredBitrate reads.
     */
    private static VPlayerStreamObject stream(int quality, boolean preferred) {
        VPlayerStreamObject vso = new VPlayerStreamObject();
        vso.nBitrateQuality = quality;
        vso.isPreferredQuality = preferred;
        return vso;
    }

    @Test
    public void preferredBitratePicksAmongPreferredStreams() {
        BasePlayerFragment player = new BasePlayerFragment();
        player.content = new VPlayerObject();
        player.content.arrStreams.add(stream(720, true));
        player.content.arrStreams.add(stream(240, false));
        player.content.arrStreams.add(stream(1800, true));
        player.content.arrStreams.add(stream(480, true));
        players.setDesiredBitrate(DesiredBitrate.DESIRED_BITRATE_HIGH);
        // With high, the highest of the preferred streams wins: index 2 (1800), and its index is
        // stored in selectedBitrate.
        assertSame(player.content.arrStreams.get(2), player.getPreferredBitrate());
        assertEquals(2, player.selectedBitrate);
        players.setDesiredBitrate(DesiredBitrate.DESIRED_BITRATE_LOW);
        // With low, the lowest preferred stream wins: index 3 (480), not the unpreferred 240.
        assertSame(player.content.arrStreams.get(3), player.getPreferredBitrate());

        for (VPlayerStreamObject vso : player.content.arrStreams) vso.isPreferredQuality = false;
        player.selectedBitrate = 1;
        // When no stream is preferred, the stream at the selectedBitrate index is returned, here
        // index 1.
        assertSame(player.content.arrStreams.get(1), player.getPreferredBitrate());
    }

    /**
     * Builds an ad whose only set field is its cue position in seconds.
     */
    private static AdQueue ad(long position) {
        AdQueue ad = new AdQueue();
        ad.position = position;
        return ad;
    }

    @Test
    public void adsAreFoundAtTheirCuePoints() {
        VPlayerObject vpo = new VPlayerObject();
        // Cue 0 is a pre-roll, 120 a mid-roll and -1 the post-roll.
        vpo.arrAds.add(ad(0));
        vpo.arrAds.add(ad(120));
        vpo.arrAds.add(ad(-1));
        assertSame(vpo.arrAds.get(0), vpo.getAdsAtPosition(0, false));
        // Asking at -1 returns the post-roll.
        assertSame(vpo.arrAds.get(2), vpo.getAdsAtPosition(-1, false));
        // A marked ad is no longer returned for its cue point.
        vpo.markCuePointDone(vpo.arrAds.get(0));
        assertNull(vpo.getAdsAtPosition(0, false));
        // A mid-roll is found once its cue point is passed.
        assertNull(vpo.getAdsAtPosition(119, false));
        assertSame(vpo.arrAds.get(1), vpo.getAdsAtPosition(120, false));
        // With the second argument true, a position past the cue still returns the unplayed
        // mid-roll.
        assertSame(vpo.arrAds.get(1), vpo.getAdsAtPosition(300, true));
        // The post-roll waits for the end.
        vpo.markCuePointDone(vpo.arrAds.get(1));
        assertNull(vpo.getAdsAtPosition(300, false));

        // Two ads at one cue point: each is done once it has played.
        VPlayerObject two = new VPlayerObject();
        // Two ads share cue 120; marking the first leaves the second to be found.
        two.arrAds.add(ad(120));
        two.arrAds.add(ad(120));
        two.markCuePointDone(two.arrAds.get(0));
        assertSame(two.arrAds.get(1), two.getAdsAtPosition(120, false));
        two.markCuePointDone(two.arrAds.get(1));
        assertNull(two.getAdsAtPosition(120, false));
    }

    @Test
    public void contentTypeComesFromTheExtensionOrTheUrl() {
        // A .mpd path gives DASH and a .ism path gives Smooth Streaming, even with an empty
        // override.
        assertEquals(BasePlayerFragment.TYPE_DASH, BasePlayerFragment.inferContentType(Uri.parse("http://h/v/a.mpd"), null));
        assertEquals(BasePlayerFragment.TYPE_SS, BasePlayerFragment.inferContentType(Uri.parse("http://h/v/a.ism"), ""));
        // A non-empty override wins over the path: "m3u8" gives HLS for an .mp4 URL.
        assertEquals(BasePlayerFragment.TYPE_HLS, BasePlayerFragment.inferContentType(Uri.parse("http://h/v/a.mp4"), "m3u8"));
        assertEquals(BasePlayerFragment.TYPE_OTHER, BasePlayerFragment.inferContentType(Uri.parse("http://h/v/a.mp4"), null));
        // A URL with no path at all falls back to TYPE_OTHER.
        assertEquals(BasePlayerFragment.TYPE_OTHER, BasePlayerFragment.inferContentType(Uri.parse("http://h"), null));
    }
}
