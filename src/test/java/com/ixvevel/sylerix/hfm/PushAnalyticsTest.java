/*
 * Exercises push registration, turning a push into a notification, wake locks, opening from a push
 * and analytics, against the local server that AppTestBase starts and stops around each test.
 * Google Analytics hits are checked through its verbose log lines, which ShadowLog captures and
 * gaHit searches. freshState clears the GCMCore singleton's fields first, so that each test
 * registers as a newly started process would.
 */
package com.ixvevel.sylerix.hfm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import com.apsalar.sdk.Apsalar;

import java.lang.reflect.Field;

import mobile.boxtv.til.com.uilib.AppTestBase;
import mobile.boxtv.til.com.uilib.DetailPagerActivity;
import mobile.sylerix.til.com.core.AnalyticsCore;
import mobile.sylerix.til.com.core.GCMCore;
import mobile.sylerix.til.com.core.SecurePreferences;
import vplayer.sylerix.com.vp.PlayerActivity;
import vplayer.sylerix.com.vp.playermdo.VPlayerObject;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushAnalyticsTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshState() throws Exception {
        // GCMCore registers on the first start of a process; each test here is such a start.
        for (String name : new String[]{"googleCloudMessaging", "prefs"}) {
            // The names must match fields declared in GCMCore; if one is missing, getDeclaredField
            // throws and setup fails.
            Field field = GCMCore.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(GCMCore.getInstance(), null);
        }
        // Turns on verbose logging for the analytics tag, so ShadowLog keeps the hit lines that
        // gaHit reads.
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
    }

    /** Google Analytics' own record of the hits it was asked to deliver. */
    private static boolean gaHit(String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            // A line matches only if it is a delivery request and contains every part, in any
            // order. With no parts, any delivery line matches.
            boolean all = item.msg.startsWith("Hit delivery requested");
            for (String part : parts) all &= item.msg.contains(part);
            if (all) return true;
        }
        return false;
    }

    private static Intent push(String message) {
        // The GCM receive action; the "message" extra carries the JSON payload.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("message", message);
        return intent;
    }

    @Test
    public void startRegistersWithGcmAndTellsTheServer() {
        launch();
        idleUntil(() -> !server.received("/devicenotification").isEmpty());
        SharedPreferences prefs = SecurePreferences.getSharedPreference().getCurrentSharedPreference();
        String regId = prefs.getString(GCMCore.PUSH_PROPERTY_REG_ID, "");
        // A registration id must have been stored, along with app version 1, and sent to the
        // server as push_key.
        assertFalse(regId.isEmpty());
        assertEquals(1, prefs.getInt("appVersion", -1));
        assertTrue(server.received("/devicenotification").get(0).contains("push_key=" + regId));
    }

    @Test
    public void pushBecomesANotificationThatOpensTheApp() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String message = "{\"title\":\"New tonight\",\"message\":\"Watch it now\",\"params\":\"movie::100001\"}";
        app.sendBroadcast(push(message));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast results in GCMCoreIntentService being started. Robolectric only records
        // that start, so the service is built and onHandleIntent is called directly.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMCoreIntentService.class.getName(), started.getComponent().getClassName());

        GCMCoreIntentService service = Robolectric.buildService(GCMCoreIntentService.class, started).create().get();
        service.onHandleIntent(started);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("New tonight", shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The push data reaches MainActivity as the "dataToAppFromPush" bundle.
        assertNotNull(open.getBundleExtra("dataToAppFromPush"));

        // Commands and a repeat of the last push are not shown.
        manager.cancelAll();
        // A "token::" message is a command and is not shown, and a repeat of the last push is
        // suppressed, so after cancelAll no notification remains.
        service.onHandleIntent(push("{\"message\":\"token::abc\",\"params\":\"x::1\"}"));
        service.onHandleIntent(push(message));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void everyPushReleasesItsWakeLock() {
        String message = "{\"title\":\"Once\",\"message\":\"Shown once\",\"params\":\"movie::100077\"}";
        // A push shown, its repeat, and a push without a payload.
        for (Intent push : new Intent[]{push(message), push(message), new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender")}) {
            app.sendBroadcast(push);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(GCMCoreIntentService.class, started).create().get().onHandleIntent(started);
            // The latest wake lock must be released after each kind of push, including the repeat
            // and the push without a payload.
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        }
    }

    @Test
    public void openingThePushPlaysItsClip() {
        Bundle data = new Bundle();
        data.putString("message", "{\"title\":\"New tonight\",\"params\":\"movie::100001\"}");
        Intent intent = new Intent(app, MainActivity.class).putExtra("dataToAppFromPush", data);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The open event is sent during setup, before the clip starts.
        assertTrue(gaHit("t=event", "ec=notification", "ea=open", "el=HPush"));
        // peek leaves the intent queued, so getNextStartedActivity below still returns the player
        // launch.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null
                && PlayerActivity.class.getName().equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
        // The clip id comes from the "movie::100001" params.
        assertEquals("100001", ((VPlayerObject) shadowOf(main).getNextStartedActivity().getSerializableExtra("content")).strID);
    }

    @Test
    public void apsalarHearsScreensOfTheSessionItStarted() {
        AnalyticsCore.getInstance().initApsalar(app, "user", "key");
        String session = Apsalar.getSessionId();
        // A second init keeps the session that the first one began.
        AnalyticsCore.getInstance().initApsalar(app, "user", "key");
        assertEquals(session, Apsalar.getSessionId());
        AnalyticsCore.getInstance().sendScreenName("Settings");
        assertTrue(Apsalar.events.contains("Settings"));
    }

    @Test
    public void playingAClipSendsAnalytics() {
        launch();
        DetailPagerActivity detail = openDetail(0);
        // A click on the first detail page's image starts the clip.
        detailPage(detail).findViewById(mobile.boxtv.til.com.uilib.R.id.imgView).performClick();
        idleUntil(() -> gaHit("t=event", "ec=play", "ea=start", "el=The Last Monsoon"));
        // A play screen view is sent along with the start event.
        assertTrue(gaHit("t=screenview", "cd=play"));
    }
}
