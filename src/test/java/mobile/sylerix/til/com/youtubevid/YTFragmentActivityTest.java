/*
 * Robolectric tests of YTFragmentActivity, the activity SyleRixPlayers starts for clip 100002
 * after fetching its data from the local server on port 8089. The first test follows one play
 * request from the progress dialog to the started intent, builds the activity from it, and wraps
 * its private YouTube player in a proxy that notes the thread of each call. It then answers the
 * resume dialog, lets 30 s of looper time pass, and checks the analytics pings, the one status
 * reported when the activity is destroyed, and that every player call came on the main thread. The
 * second test starts the activity with no content and expects the error alert and a finishing
 * activity.
 */
package mobile.sylerix.til.com.youtubevid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.google.android.youtube.player.YouTubePlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import vplayer.sylerix.com.vp.SyleRixPlayers;
import vplayer.sylerix.com.vp.playermdo.VPlayerStatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YTFragmentActivityTest {
    /**
     * A new server per test, stopped in stopServer, so port 8089 is free again for the next test.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(8089);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Idles the main looper until check holds (Volley and the player's timer answer on their own threads). */
    private static void await(BooleanSupplier check) throws InterruptedException {
        // At most 500 rounds of looper idling and a 10 ms sleep, roughly five seconds of real
        // time, before the final check decides.
        for (int i = 0; i < 500 && !check.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a timeout fails here instead of returning silently.
        assertTrue(check.getAsBoolean());
    }

    /** Whether a progress ping of this clip reported a played duration (seconds) matching the pattern. */
    private boolean played(String seconds) {
        // Only progress pings of this clip count; the trailing "&" in the pattern keeps
        // played("5") from matching playedDuration=50, and "3\\d" matches 30 through 39 seconds.
        return server.received("/?q=analytics&clip_id=100002&action_type=play").stream()
                .anyMatch(uri -> uri.matches(".*playedDuration=" + seconds + "&.*play_status=progress.*"));
    }

    @Test
    public void playsAYouTubeClipFromItsSavedPosition() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        List<VPlayerStatus> statuses = new ArrayList<>();
        // A resume position of 5000 ms makes the activity offer the resume dialog; each status the
        // player reports is collected in statuses.
        SyleRixPlayers.getInstance().play(caller, "100002", 5000, null, statuses::add);
        // The latest dialog is the loading dialog shown by play; once it is no longer showing, the
        // clip request has been answered.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // 200 ms of looper time lets the delayed launch of the player activity run before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(YTFragmentActivity.class.getName(), intent.getComponent().getClassName());

        // setup runs the create, start and resume steps, which load the player and log the clip id
        // checked next.
        ActivityController<YTFragmentActivity> player = Robolectric.buildActivity(YTFragmentActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag(YTFragmentActivity.class.getName()).stream()
                .anyMatch(log -> log.msg.equals("Player is loaded...Qm7xT2kLp9a")));
        // Notes, for each call the activity makes on its player, whether it came on the main thread.
        Field field = YTFragmentActivity.class.getDeclaredField("myplayer");
        // myplayer is private, so reflection is needed both to read the real player and to put the
        // recording proxy in its place.
        field.setAccessible(true);
        YouTubePlayer real = (YouTubePlayer) field.get(player.get());
        Set<Boolean> onMain = ConcurrentHashMap.newKeySet();
        // Every call is forwarded unchanged to the real player; because onMain is a set, a single
        // call off the main thread adds false and fails the final check.
        field.set(player.get(), Proxy.newProxyInstance(YouTubePlayer.class.getClassLoader(), new Class<?>[]{YouTubePlayer.class}, (proxy, method, args) -> {
            onMain.add(Looper.getMainLooper().isCurrentThread());
            return method.invoke(real, args);
        }));
        android.support.v7.app.AlertDialog resume = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button resumes from the saved 5 s.
        resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        // It plays on from 5 s, and the timer reports progress once 30 s have passed.
        await(() -> played("5") && played("3\\d"));
        // Pausing, stopping and destroying the activity is what makes it send the single status
        // checked next.
        player.pause().stop().destroy();
        assertEquals(1, statuses.size());
        assertEquals("100002", statuses.get(0).strVideoID);
        // nPlayDuration is in milliseconds, so at least 30000 matches the 30 s of looper time
        // idled above.
        assertTrue(statuses.get(0).nPlayDuration >= 30000);
        assertNull(statuses.get(0).errorIfAny);
        // Set.of(true) holds only if the proxy saw at least one call and every call ran on the
        // main looper.
        assertEquals(Set.of(true), onMain);
    }

    @Test
    public void withoutContentAlertsAndFinishes() {
        // An Intent with no extras carries no content for the activity to play.
        YTFragmentActivity player = Robolectric.buildActivity(YTFragmentActivity.class, new Intent()).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(vplayer.sylerix.com.vp.R.string.vplayer_error), shadowOf(alert).getMessage());
        // After showing the error alert the activity has already called finish during setup.
        assertTrue(player.isFinishing());
    }
}
