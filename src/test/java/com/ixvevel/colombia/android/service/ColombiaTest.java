/*
 * Robolectric tests drive the ad SDK the way an app does, against a local HTTP server on port 8089
 * that records every request it gets. Most tests first call initialise, which clears the in-memory
 * config, advances the main looper clock and waits until Colombia.initialize has applied a config
 * pointing ads at that server. load then makes one native ad request and waits for its listener.
 * Time is moved with the main looper's idleFor, and await polls a condition while looper time and
 * real time both pass.
 */
package com.ixvevel.colombia.android.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvevel.colombia.android.commons.cache.ConfigCache;
import com.ixvevel.colombia.android.internal.AdRequestBuilder;
import com.ixvevel.colombia.android.internal.ColombiaException;
import com.ixvevel.colombia.android.internal.LocationTracker;
import com.ixvevel.colombia.android.internal.PreferenceStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The ad SDK's jobs as CustomListingAdapter calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ColombiaTest {
    /**
     * Its cache directory holds the config file that ConfigCache.CACHE_FILE names.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * received(text) gives the recorded requests, query included, that match the text. A shorter
     * text such as "/cde/sdk/config" also counts the rootConfig.htm fetches.
     */
    StandInServer server;

    /** Records what one ad request reports. */
    static class Listener implements ItemListener {
        /**
         * Only one of the two fields is expected to be set, and load waits until either is.
         */
        ItemResponse response;
        Exception error;

        @Override public void onItemLoaded(ColombiaAdRequest request, ItemResponse response) { this.response = response; }
        @Override public void onItemRequestFailed(ColombiaAdRequest request, Exception e) { error = e; }
    }

    /** Runs the main looper, its clock a second ahead per 10 ms, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds, which is up to 1000 s of looper time and about 10 s of real time.
        // The sleep lets work on other threads go on.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Empties the config in memory, as a new process starts, so it is read from disk again. */
    static void newProcess() throws Exception {
        Field configs = ConfigCache.class.getDeclaredField("configs");
        // The field is private and static, so it is opened by reflection and set with a null
        // target.
        configs.setAccessible(true);
        configs.set(null, new JSONObject());
    }

    /** Initialises as the app does, 10 s after boot (the config's stamp lts is whole seconds of uptime), and waits for the config. */
    static void initialise(Context context) throws Exception {
        newProcess();
        // Uptime advances 10 s before the SDK starts, so the config's stamp is taken at a nonzero
        // uptime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Colombia.initialize(context, -1);
        // String.valueOf turns a missing "sa" into "null", so the wait simply goes on until the
        // config arrives.
        await(() -> String.valueOf(ConfigCache.getFlatConfigs().get("sa")).endsWith("/ad/"));
    }

    static Listener load(long adUnitId, int position) throws Exception {
        Listener listener = new Listener();
        // The slot id is built from the position, e.g. position 3 gives "s3".
        ColombiaAdRequest request = new ColombiaAdRequest.Builder(ColombiaAdManager.create(RuntimeEnvironment.getApplication()))
                .addRequest(adUnitId, position, "s" + position, listener)
                .addGender(ColombiaAdManager.GENDER.MALE).enableRecordManualImpression(true).addReferer("http://streaming.example").build();
        Colombia.getNativeAds(request);
        await(() -> listener.response != null || listener.error != null);
        return listener;
    }

    @Before
    public void startServer() throws Exception {
        // The config served here points "sa" at this port, so every ad request in a test goes to
        // the same server.
        server = StandInServer.start(8089);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void initialiseFetchesCachesAndKeepsTheConfig() throws Exception {
        initialise(context);
        String saved = new String(Files.readAllBytes(new File(context.getCacheDir(), ConfigCache.CACHE_FILE).toPath()));
        // org.json escapes each "/" as "\/", hence the escaped URL. The saved config also carries
        // its lts stamp.
        assertTrue(saved, saved.contains("\"sa\":\"http:\\/\\/127.0.0.1:8089\\/ad\\/\"") && saved.contains("\"lts\":"));
        assertTrue(server.received("/cde/sdk/config/rootConfig.htm").get(0).contains("appid=com.ixvevel.sylerix.hfm&appver="));

        Colombia.initialize(context, -1);
        newProcess();
        // The second call finds the config in memory, and the third, after memory is cleared,
        // reads the saved file. Neither asks the server again, which the 200 ms wait gives a late
        // fetch time to show.
        Colombia.initialize(context, -1);
        Thread.sleep(200);
        assertEquals(1, server.received("/cde/sdk/config").size());
        // The config restored from the file keeps the server's values, such as maxRetryInterval.
        assertEquals(100L, ((Number) ConfigCache.getFlatConfigs().get("maxRetryInterval")).longValue());
    }

    @Test
    public void nativeAdsReachTheListener() throws Exception {
        initialise(context);
        ItemResponse response = load(210108L, 3).response;
        // GENDER.MALE goes out as gender=1, and with no audiences given, auds=all is sent.
        assertTrue(server.received("/ad/210108").get(0).contains("gender=1&auds=all"));
        // The items' images were fetched before the listener heard, whether or not they loaded.
        assertEquals(1, server.received("/ad/img/p1.jpg").size());
        assertEquals(1, server.received("/ad/img/o1.jpg").size());
        Item paid = (Item) response.getPaidItems().get(0);
        assertEquals("Mountain Trail Shoes", paid.getTitle());
        assertEquals("Light shoes for long walks.", paid.getBodyText());
        assertEquals("Trailwise", paid.getBrandText());
        assertEquals("http://127.0.0.1:8089/ad/img/p1.jpg", paid.getImageUrl());
        assertEquals("Shop now", paid.getCtaText());
        assertEquals(4.5, paid.getStarRating(), 0);
        assertEquals(ColombiaAdManager.ITEM_TYPE.CONTENT, paid.getItemType());
        assertTrue(paid.returnItemUrl());
        assertEquals("http://127.0.0.1:8089/ad/landing/p1", paid.getAdUrl());
        assertEquals("p1", paid.getUID());
        Item organic = (Item) response.getOrganicItems().get(0);
        // An organic item without these fields gives an empty body text but a null rating.
        assertEquals("", organic.getBodyText());
        assertNull(organic.getStarRating());

        // Unit 999 fails: there is no response, and the error's message names the 404.
        Listener failed = load(999L, 0);
        assertNull(failed.response);
        assertTrue(failed.error.getMessage().contains("404"));
    }

    @Test
    public void googleNetworkFallbackReportsItsFailure() throws Exception {
        initialise(context);
        // Unit 210110 ends with no response and an error whose message begins as checked.
        Listener listener = load(210110L, 5);
        assertNull(listener.response);
        assertTrue(String.valueOf(listener.error), listener.error.getMessage().startsWith("Google ad request failed"));
    }

    @Test
    public void clickSendsTheTrackerOnceAndGivesTheLandingUrl() throws Exception {
        initialise(context);
        Item item = (Item) load(210108L, 3).response.getPaidItems().get(0);
        ColombiaNativeProductAdView adView = new ColombiaNativeProductAdView(context);
        adView.setItem(item);
        adView.commit();
        adView.performClick();
        // The first click sends the tracker in the background, and the item is marked clicked once
        // it has.
        await(() -> ((NativeItem) item).isClicked());
        adView.commit();
        adView.performClick();
        // Later clicks still give the landing URL but do not send the tracker again, as the single
        // hit after 200 ms shows.
        assertEquals("http://127.0.0.1:8089/ad/landing/p1", AdClickManager.getInstance().handleClick(item));
        Thread.sleep(200);
        assertEquals(1, server.received("/ad/click?id=p1").size());
    }

    @Test
    public void aTapOpensTheLandingPageUnlessTheAppTakesIt() throws Exception {
        initialise(context);
        // The organic item from unit 210112 opens its landing page. The paid item, whose
        // returnItemUrl() is true, starts no activity, so exactly one intent is recorded.
        for (Item item : new Item[]{load(210112L, 1).response.getOrganicItems().get(0), load(210108L, 3).response.getPaidItems().get(0)}) {
            ColombiaNativeProductAdView adView = new ColombiaNativeProductAdView(context);
            adView.setItem(item);
            adView.commit();
            adView.performClick();
        }
        Intent landing = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("http://127.0.0.1:8089/ad/landing/a1", landing.getDataString());
        assertNull(shadowOf((Application) context).getNextStartedActivity());
    }

    @Test
    public void impressionIsRecordedOncePerResponse() throws Exception {
        initialise(context);
        ItemResponse response = load(210108L, 3).response;
        // A real activity lays the views out: the row is 200 by 200 and holds a 100 by 100 child.
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout row = new FrameLayout(activity);
        View other = new View(activity);
        row.addView(other, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(row, new FrameLayout.LayoutParams(200, 200));
        Colombia.recordImpression(response, row);
        Colombia.recordImpression(response, row);
        Colombia.recordImpression(response, other);
        // Three calls for one response, the last on a child of the row, end in two track hits.
        await(() -> server.received("/ad/track").size() == 2);
        Colombia.recordImpression(response, row);
        // After a fourth call, 5 s of looper time and 200 ms of real time pass, so any late send
        // would show in the counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(200);
        // The impression itself goes out once per response, however often it is recorded.
        assertEquals(1, server.received("/ad/imp?unit=210108").size());
        assertEquals(2, server.received("/ad/track").size());

        response.manualImpression = false;
        // With manual impressions off for the response, recording one by hand throws.
        assertThrows(ColombiaException.class, () -> Colombia.recordImpression(response, row));
    }

    @Test
    public void configIsFetchedAgainAfterItsExpiry() throws Exception {
        initialise(context);
        Colombia.initialize(context, -1);
        // 601 s of uptime later, the next initialize fetches the config again, while the call
        // before it did not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        Colombia.initialize(context, -1);
        await(() -> server.received("/cde/sdk/config").size() == 2);
    }

    @Test
    public void aConfigSavedBeforeARebootIsFetchedAgain() throws Exception {
        initialise(context);
        File saved = new File(context.getCacheDir(), ConfigCache.CACHE_FILE);
        await(() -> saved.length() > 0);
        // Saved at an uptime above today's.
        Files.write(saved.toPath(), ("{\"sa\":\"http://127.0.0.1:8089/ad/\",\"lts\":" + (SystemClock.uptimeMillis() / 1000 + 3600) + "}").getBytes());
        // With memory cleared, initialize reads the file, whose stamp lies above the current
        // uptime, and fetches anew instead of using it.
        newProcess();
        Colombia.initialize(context, -1);
        await(() -> server.received("/cde/sdk/config").size() == 2);
    }

    @Test
    public void sponsoredAudiencesAreSentWhileTheFlagIsSetForADay() throws Exception {
        initialise(context);
        String prefs = "com.ixvevel.colombia.android.sponsoredPref";
        AdRequestBuilder request = new AdRequestBuilder().startUrl("http://h/ad/", "7");
        PreferenceStorage.setBoolean(context, prefs, "sponsored", true);
        context.getSharedPreferences(prefs, 0).edit().putLong("sponsoredTimestamp", SystemClock.uptimeMillis()).apply();
        // Set just now, the flag adds the sponsored audiences: "all,coffee,radio", with the commas
        // sent as %2C.
        assertEquals("http://h/ad/7?auds=all%2Ccoffee%2Cradio", request.withAudiences(null).buildUrl());
        PreferenceStorage.setBoolean(context, prefs, "sponsored", false);
        // startUrl is called again for each further build. With the flag off, only auds=all is
        // sent.
        assertEquals("http://h/ad/7?auds=all", request.startUrl("http://h/ad/", "7").withAudiences(null).buildUrl());
        // A tap stored before a reboot, at an uptime above today's.
        PreferenceStorage.setBoolean(context, prefs, "sponsored", true);
        context.getSharedPreferences(prefs, 0).edit().putLong("sponsoredTimestamp", SystemClock.uptimeMillis() + 3600000).apply();
        // A stamp above the current uptime, as after a reboot, makes the flag count as unset.
        assertEquals("http://h/ad/7?auds=all", request.startUrl("http://h/ad/", "7").withAudiences(null).buildUrl());
    }

    @Test
    public void locationUpdatesStopWithTheFirstFix() {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationTracker tracker = new LocationTracker(context);
        assertNull(tracker.getLocation());
        assertNull(tracker.getLocation());
        // Two calls without a fix return null and register only one listener between them.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.5);
        shadowOf(locations).simulateLocation(fix);
        // Idling the main looper delivers the fix. The tracker then drops its listener and keeps
        // the location.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        assertEquals(12.5, tracker.getLocation().getLatitude(), 0);
    }

    @Test
    public void adRequestParameters() {
        Location location = new Location("network");
        location.setLatitude(12.345678);
        location.setLongitude(77.5);
        // The empty app version is left out and 12.345678 is rounded to 12.3457. The comma between
        // latitude and longitude is encoded as %2C, and lite=0 appears though no call sets it.
        assertEquals("http://h/ad/7?appid=a&gender=1&auds=all&loc=12.3457%2C77.5&aaid=x&lite=0",
                new AdRequestBuilder().startUrl("http://h/ad/", "7").withAppVer("").withAppId("a").withGender("1")
                        .withAudiences(null).withLocation(location).withAaid("x").buildUrl());
        // A null aaid and a null location add nothing. Given audiences replace "all", with the
        // space encoded as %20.
        assertEquals("http://h/ad/7?auds=b%20c", new AdRequestBuilder().startUrl("http://h/ad/", "7")
                .withAaid(null).withLocation(null).withAudiences("b c").buildUrl());
    }

    @Test
    public void clickRetriesUpToTheLimit() throws Exception {
        initialise(context);
        // r1 with fail=2 ends clicked after three hits, while r2 with fail=9 stops at four hits
        // and is never marked clicked.
        NativeItem late = new NativeItem(new JSONObject("{\"clk\":\"http://127.0.0.1:8089/ad/click?id=r1&fail=2\"}"), null);
        NativeItem never = new NativeItem(new JSONObject("{\"clk\":\"http://127.0.0.1:8089/ad/click?id=r2&fail=9\"}"), null);
        // Its first attempt gets no answer: a connection error while the network is up.
        NativeItem dropped = new NativeItem(new JSONObject("{\"clk\":\"http://127.0.0.1:8089/ad/click?id=r3&drop=1\"}"), null);
        AdClickManager.getInstance().handleClick(late);
        AdClickManager.getInstance().handleClick(never);
        AdClickManager.getInstance().handleClick(dropped);
        // Four attempts is the limit for r2, and the extra 500 ms shows that no fifth attempt goes
        // out.
        await(() -> late.isClicked() && dropped.isClicked() && server.received("/ad/click?id=r2").size() == 4);
        Thread.sleep(500);
        assertEquals(3, server.received("/ad/click?id=r1").size());
        // A retry marks itself: the second r1 hit ends in rt=1.
        assertTrue(server.received("/ad/click?id=r1").get(1).endsWith("fail=2&rt=1"));
        assertTrue(server.received("/ad/click?id=r3").stream().anyMatch(hit -> hit.endsWith("drop=1&rt=1")));
        assertEquals(4, server.received("/ad/click?id=r2").size());
        assertFalse(never.isClicked());
    }
}
