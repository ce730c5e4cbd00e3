/*
 * Robolectric tests for the main screen's clip list and the rate prompt shown on Back. They check
 * the first page and the next-page request, the Colombia ad slot before the fourth clip, the
 * in-house app row, the card themes that every list follows, the dropping of records without a
 * key, and removing a row. Several tests first call row(0, 3) to bind row 3, then wait for the ad
 * to land at index 3 before checking positions further down. The rate tests set
 * RateItDialogFragment's LAST_PROMPT and DISABLED preferences, press Back, and read the dialog
 * from the fragment manager.
 */
package mobile.boxtv.til.com.uilib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import mobile.boxtv.til.com.uilib.core.adapters.CustomListingAdapter;
import mobile.boxtv.til.com.uilib.core.utils.InfiniteViewPager;
import mobile.boxtv.til.com.uilib.fragments.ListFragment;
import mobile.boxtv.til.com.uilib.fragments.RateItDialogFragment;
import mobile.sylerix.til.com.datalib.mdo.ColombiaAdClip;
import mobile.sylerix.til.com.datalib.mdo.ListingClip;
import vplayer.sylerix.com.vp.SyleRixPlayersTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * Counts only ListingClip rows, because the list data also holds ads (ColombiaAdClip) and the
     * in-house row (an ArrayList). For example, a page of 20 clips with one ad and one in-house
     * row has 22 entries but gives 20.
     */
    private int clips(CustomListingAdapter adapter) {
        int n = 0;
        for (Object row : adapter.getListData())
            if (row instanceof ListingClip) n++;
        return n;
    }

    @Test
    public void startShowsTheFirstPageOfClips() {
        SyleRixPlayersTest.playServicesOnTheDevice();
        launch();
        assertEquals(ListFragment.CONTENT_ALL, activity.getCurrentList());
        assertEquals("The Last Monsoon", text(row(0, 0), R.id.line1));
        assertEquals("Signal Lost", text(row(0, 1), R.id.line1));
        assertEquals(20, clips(activity.getListFragment(0).getAdapter()));
        // The first playlist request must ask for 20 rows of page 1.
        assertTrue(server.received("/playlist").get(0).contains("rows=20&page=1"));

        // The cast item shows once a device is available.
        assertNull(activity.findViewById(R.id.media_route_menu_item));
        // Once a cast device is marked connected, the cast menu item appears, and the test waits
        // for it.
        VideoCastManager.getInstance().setDeviceConnected(true);
        idleUntil(() -> activity.findViewById(R.id.media_route_menu_item) != null);
    }

    @Test
    public void browsingPagesTogglesThemesAndOpensInHouseApps() {
        launch();
        CustomListingAdapter adapter = activity.getListFragment(0).getAdapter();

        // The in-house row, after the first page's fifth clip (and the ad before the fourth): a
        // page opens that app's store page.
        row(0, 3);
        // Once the ad is in, the layout is clips at 0 to 2, the ad at 3, the fourth and fifth
        // clips at 4 and 5, and the in-house row at 6.
        idleUntil(() -> adapter.getListData().get(3) instanceof ColombiaAdClip);
        assertTrue(adapter.getListData().get(6) instanceof ArrayList);
        View inHouse = row(0, 6);
        InfiniteViewPager pager = (InfiniteViewPager) inHouse.findViewById(R.id.view_pager_include);
        // With the server's data, the dot indicator holds eight children.
        assertEquals(8, ((LinearLayout) inHouse.findViewById(R.id.view_pager_dots)).getChildCount());
        View page = null;
        // The page on screen is the child whose left edge equals the pager's scroll position;
        // child 0 of the pager need not be the one shown.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        page.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("market://details?id=com.ixvevel.sylerix."));
        // The target is an app under the same store prefix, but not the .hfm id that the rate
        // links in these tests open.
        assertFalse(store.getDataString().endsWith(".hfm"));

        // Near the end of the list the next page is asked for.
        row(0, adapter.getItemCount() - 1);
        // Binding the last row asks for the next page, and 40 clips means two pages of 20.
        idleUntil(() -> clips(adapter) == 40);
        assertTrue(server.received("/playlist").get(1).contains("rows=20&page=2"));

        // The card style menu moves every list to the next theme: small thumbnails, no poster.
        shadowOf(activity).clickMenuItem(R.id.toggle_theme);
        // Each toggle moves every list to the next theme. In THEME_TYPE2 a row has no imgView
        // poster, and the history list follows too.
        idleUntil(() -> adapter.getCurrentThemeType() == CustomListingAdapter.THEME_TYPE2);
        assertNull(row(0, 0).findViewById(R.id.imgView));
        assertEquals(CustomListingAdapter.THEME_TYPE2, activity.getListFragment(ListFragment.CONTENT_HISTORY).getAdapter().getCurrentThemeType());

        // One step on, the white cards: the first row shows the first page's four featured clips.
        shadowOf(activity).clickMenuItem(R.id.toggle_theme);
        idleUntil(() -> adapter.getCurrentThemeType() == CustomListingAdapter.THEME_TYPE3);
        // In THEME_TYPE3 the first row holds a container whose first child is a carousel
        // ViewPager.
        ViewPager carousel = (ViewPager) ((ViewGroup) row(0, 0).findViewById(R.id.pager)).getChildAt(0);
        assertEquals(4, carousel.getAdapter().getCount());
        // Each carousel page carries its clip in its tag, and the first page is the list's first
        // clip.
        assertEquals("The Last Monsoon", ((ListingClip) carousel.getChildAt(0).getTag()).strName_N);
    }

    @Test
    public void aRecordWithoutKeyIsLeftOut() throws Exception {
        // The stand-in server on a copy of its data in which the second clip has no "K".
        serveData("clips.json", Files.readString(Path.of("stubs/standin/data/clips.json")).replace("\"K\":\"hvc0002\",", ""));

        launch();
        assertEquals("The Last Monsoon", text(row(0, 0), R.id.line1));
        assertEquals("Paper Kites", text(row(0, 1), R.id.line1));
        // With the second record dropped, "Paper Kites" moves up to index 1 and the first page
        // counts 19 clips instead of 20.
        assertEquals(19, clips(activity.getListFragment(0).getAdapter()));
    }

    @Test
    public void anAdSlotShowsAColombiaAdWhoseTapOpensItsPage() {
        launch();
        CustomListingAdapter adapter = activity.getListFragment(0).getAdapter();
        row(0, 3);
        idleUntil(() -> adapter.getListData().get(3) instanceof ColombiaAdClip);
        View ad = row(0, 3);
        assertEquals("Mountain Trail Shoes", text(ad, R.id.line1));
        // The ad is inserted at index 3, not put in place of a clip, so index 0 is still the first
        // clip.
        assertEquals("The Last Monsoon", ((ListingClip) adapter.getListData().get(0)).strName_N);

        ad.performClick();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        // Tapping the ad starts an intent whose "adUrl" extra ends in the landing path from the ad
        // data.
        assertTrue(landing.getStringExtra("adUrl").endsWith("/ad/landing/p1"));
        RecommendationActivity page = Robolectric.buildActivity(RecommendationActivity.class, landing).setup().get();
        // RecommendationActivity shows the page in a WebView, the first child of its content view,
        // and it must load exactly the adUrl it was given.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(landing.getStringExtra("adUrl"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anAdSlotAnsweredWithoutItemsShowsNoAdRow() throws Exception {
        // Data of one's own: the list's ad unit answers neither paid nor organic items.
        serveData("ads.json", "{\"config\": {\"sa\": \"/ad/\"}, \"units\": {\"210108\": {\"paid\": [], \"organic\": []}}}");
        launch();
        CustomListingAdapter adapter = activity.getListFragment(0).getAdapter();
        row(0, 3);
        // Waiting for the request to ad unit 210108 shows the slot asked for an ad. The empty
        // answer is handled after that, so the test sleeps and then runs the main looper before
        // looking at row 3.
        idleUntil(() -> server.received("/ad/210108").size() == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        View clip = row(0, 3);
        // With no items, row 3 still shows the clip held at index 3 and no ad row.
        assertEquals(((ListingClip) adapter.getListData().get(3)).strName_N, text(clip, R.id.line1));
    }

    @Test
    public void anAdWhoseImageUrlIsSecureShowsItsRow() throws Exception {
        // The ad's image path is swapped for an absolute https URL, and the ad row must still
        // appear.
        serveData("ads.json", Files.readString(Path.of("stubs/standin/data/ads.json"))
                .replace("\"/ad/img/p1.jpg\"", "\"https://images.media-host.example/ad/p1.jpg\""));
        launch();
        CustomListingAdapter adapter = activity.getListFragment(0).getAdapter();
        row(0, 3);
        idleUntil(() -> adapter.getListData().get(3) instanceof ColombiaAdClip);
        assertEquals("Mountain Trail Shoes", text(row(0, 3), R.id.line1));
    }

    @Test
    public void aRemovedRowLeavesTheCountAndTheLastRowBinds() {
        launch();
        CustomListingAdapter adapter = activity.getListFragment(0).getAdapter();
        // The first ad is in before the removal runs.
        row(0, 3);
        idleUntil(() -> adapter.getListData().get(3) instanceof ColombiaAdClip);
        // pendingRemoval(1) drops "Signal Lost", so the clip that was at index 2 moves up to 1.
        adapter.pendingRemoval(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After the removal the adapter's count must match the list data's size.
        assertEquals(adapter.getListData().size(), adapter.getItemCount());
        assertEquals("Paper Kites", ((ListingClip) adapter.getListData().get(1)).strName_N);
        // The last row binds and asks for the next page, which follows the rows left.
        row(0, adapter.getItemCount() - 1);
        // 39 clips are the 19 left on page one plus the 20 of the next page.
        idleUntil(() -> clips(adapter) == 39);
    }

    private AlertDialog rateDialog() {
        // Returns the dialog of the first RateItDialogFragment among the activity's fragments, or
        // null if none is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof RateItDialogFragment) return (AlertDialog) ((RateItDialogFragment) fragment).getDialog();
        return null;
    }

    @Test
    public void ratePromptOnBack() {
        launch();
        assertNull(rateDialog());
        // The last prompt was more than a day ago.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A LAST_PROMPT of 1 is a time far in the past, more than a day before now, so Back shows
        // the prompt.
        prefs.edit().putLong(RateItDialogFragment.LAST_PROMPT, 1).commit();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // While the prompt is up, Back does not close the screen.
        assertFalse(activity.isFinishing());
        // LAST_PROMPT is set back to 1 before the neutral button, so the check below shows that
        // the button stored a new, later time.
        prefs.edit().putLong(RateItDialogFragment.LAST_PROMPT, 1).commit();
        rateDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getLong(RateItDialogFragment.LAST_PROMPT, 0) > 1);
        // The neutral button both records the prompt time and closes the screen.
        assertTrue(activity.isFinishing());

        launch();
        prefs.edit().putLong(RateItDialogFragment.LAST_PROMPT, 1).commit();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        rateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button opens this app's store page and sets DISABLED, so the prompt does
        // not come back.
        assertEquals("market://details?id=com.ixvevel.sylerix.hfm", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean(RateItDialogFragment.DISABLED, false));
    }

    @Test
    public void backClosesWithoutPromptWithinADayOrOnceRated() {
        launch();
        // With no saved prompt time, Back closes at once with no dialog.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rateDialog());
        assertTrue(activity.isFinishing());

        launch();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong(RateItDialogFragment.LAST_PROMPT, 1).putBoolean(RateItDialogFragment.DISABLED, true).commit();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rateDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateNowWithoutAStoreAppShowsAMessage() {
        launch();
        // checkActivities(true) makes startActivity fail when no activity handles the intent, so
        // opening the store link fails and the toast text shows.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(RateItDialogFragment.LAST_PROMPT, 1).commit();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        rateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("unable to find market app", ShadowToast.getTextOfLatestToast());
    }
}
