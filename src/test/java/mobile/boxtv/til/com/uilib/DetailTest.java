/*
 * Robolectric tests for the detail pager that a list card opens: swiping between clips, the poster
 * starting the player, the Back button marking the viewed clip in a list that was reloaded
 * meanwhile, a detail that is recreated and then closed, and the share buttons. Each test starts
 * the main screen with launch() from AppTestBase, and most then open a detail with openDetail(row)
 * and read the page on screen through detailPage. The main activity and the detail share one run,
 * so a test can act on the list while a detail is open. MediaStoreProvider is registered only by
 * the share test, so that saving the poster has somewhere to write.
 */
package mobile.boxtv.til.com.uilib;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import mobile.boxtv.til.com.uilib.core.adapters.CustomListingAdapter;
import vplayer.sylerix.com.vp.PlayerActivity;
import vplayer.sylerix.com.vp.playermdo.VPlayerObject;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTestBase {

    @Test
    public void cardOpensItsDetailSwipesAndPlays() {
        launch();
        // Card 1 is the second row, so the first page shown must be that row's clip, "Signal
        // Lost", and not the top of the list.
        DetailPagerActivity detail = openDetail(1);
        assertEquals("Signal Lost", text(detailPage(detail), R.id.clip_overview_title));

        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(2, false);
        // setCurrentItem(2, false) jumps two pages without animation, and the title is waited for
        // through idleUntil instead of being asserted straight after the jump.
        idleUntil(() -> text(detailPage(detail), R.id.clip_overview_title).equals("Paper Kites"));

        // The poster plays the clip: its details come from the server, then the player opens.
        detailPage(detail).findViewById(R.id.imgView).performClick();
        // The player starts only after the clip details come back from the server, so the test
        // waits for a recorded start. peekNextStartedActivity leaves the intent in place for
        // getNextStartedActivity to take on the next line.
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The clip travels as a serialized VPlayerObject under the "content" extra, and its id
        // must be the one for the page on screen, page 2.
        assertEquals("100003", ((VPlayerObject) player.getSerializableExtra("content")).strID);
    }

    @Test
    public void backMarksItsClipInAReloadedList() {
        launch();
        DetailPagerActivity detail = openDetail(1);
        // Meanwhile the list is loaded again: equal clips in new objects.
        CustomListingAdapter adapter = activity.getListFragment(0).getAdapter();
        // Keeping the row object from before the refresh lets the wait below see when row 1 has
        // been replaced by a new but equal object.
        Object before = adapter.getListData().get(1);
        activity.getListFragment(0).refresh();
        // The count is checked first, and && stops there, so get(1) is only read once at least two
        // rows are counted.
        idleUntil(() -> adapter.getItemCount() > 1 && adapter.getListData().get(1) != before);
        detailPage(detail).findViewById(R.id.back).performClick();
        // Position 1 shows that the clip was found again in the new list by equal data, since the
        // row object the detail was opened with is no longer there.
        assertEquals(1, activity.topItemPosition);
    }

    @Test
    public void aDetailRebuiltByTheSystemStopsAndAClosedOneGetsNoMoreClips() {
        launch();
        row(0, 1).performClick();
        // Tapping row 1 only records the detail's intent, so the detail is built here from that
        // intent, and its controller lets the test drive its lifecycle.
        ActivityController<DetailPagerActivity> detail = Robolectric.buildActivity(DetailPagerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // recreate() rebuilds the detail the way the system would, and the line after tears the
        // rebuilt one down.
        detail.recreate();
        detail.pause().stop().destroy();

        // Another screen covers the list while its next page arrives.
        controller.pause();
        CustomListingAdapter adapter = activity.getListFragment(0).getAdapter();
        // loadData asks for the list's next page while the list is paused, and 40 rows means the
        // second page of 20 has arrived.
        activity.getListFragment(0).loadData();
        idleUntil(() -> adapter.getItemCount() >= 40);
        // The destroyed detail's pager still counts 20 pages, so the clips of the second page were
        // not handed to it after it closed.
        assertEquals(20, ((ViewPager) detail.get().findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** The device's media store, as far as MediaStore.Images.Media.insertImage uses it. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * insert answers with the given URI plus "/1", which gives the caller a row URI to open
         * for writing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Each openFile call gets a new temporary .jpg opened in the requested mode, so
                // the image bytes written through the row URI go to that file.
                return ParcelFileDescriptor.open(File.createTempFile("media", ".jpg"), ParcelFileDescriptor.parseMode(mode));
            } catch (IOException e) {
                // openFile may only throw FileNotFoundException, so a failure to create the
                // temporary file is passed on as one with the same message.
                throw new FileNotFoundException(e.getMessage());
            }
        }
    }

    @Test
    public void shareRetriesWithThePosterOnceStorageIsGranted() {
        // Registering under MediaStore.AUTHORITY sends media store calls made in this test to
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        launch();
        DetailPagerActivity detail = openDetail(0);
        detailPage(detail).findViewById(R.id.btn_share).performClick();
        // Without the storage permission, Share asks for WRITE_EXTERNAL_STORAGE and still opens a
        // chooser, whose wrapped intent (EXTRA_INTENT) carries no image stream.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        Intent textOnly = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(textOnly.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand with request code 9986, after the grant, and
        // it makes the share run again, this time with the poster attached.
        detail.onRequestPermissionsResult(9986, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent withPoster = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the clip's web link on its own.
        assertEquals("http://www.streamsite.example/movies/the-last-monsoon/100001", withPoster.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(withPoster.getParcelableExtra(Intent.EXTRA_STREAM));

        // Without the Twitter app, the tweet page opens on the clip's link.
        detailPage(detail).findViewById(R.id.btn_twittershare).performClick();
        String link = "http://www.streamsite.example/movies/the-last-monsoon/100001";
        // The tweet page gets the same clip link twice, once as url and once as original_referer.
        assertEquals("https://twitter.com/intent/tweet?url=" + link + "&original_referer=" + link, shadowOf(activity).getNextStartedActivity().getDataString());

        // Facebook Lite, when installed, is the app the Facebook button shares to.
        PackageInfo lite = new PackageInfo();
        lite.packageName = "com.facebook.lite";
        // Installing a package named com.facebook.lite in the shadow package manager is all it
        // takes for the Facebook button to target it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(lite);
        detailPage(detail).findViewById(R.id.btn_fbshare).performClick();
        // This chooser is read from the detail's shadow, with its wrapped intent aimed at the Lite
        // package.
        Intent toLite = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.lite", toLite.getPackage());
    }
}
