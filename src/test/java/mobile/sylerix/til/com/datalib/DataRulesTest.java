/*
 * Robolectric tests of the parsing and formatting rules in CoreUtils, ImageSet, ListingClip,
 * Playlist and InHouseAd. They fix duration strings, reading a query from a URL fragment, width in
 * dp, which window a spinner shows on, how image URLs are built, how a clip's JSON fields map to
 * its members, dropping clips with an empty "I", and skipping an in-house ad for this app.
 */
package mobile.sylerix.til.com.datalib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import mobile.sylerix.til.com.core.CoreUtils;
import mobile.sylerix.til.com.datalib.mdo.ImageSet;
import mobile.sylerix.til.com.datalib.mdo.InHouseAd;
import mobile.sylerix.til.com.datalib.mdo.ListingClip;
import mobile.sylerix.til.com.datalib.mdo.Playlist;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void durationString() {
        // Zero gives an empty string and each part ends with a space. Minutes are padded to two
        // digits but seconds are not (125 gives "02 min 5 sec "). With hours, seconds are dropped
        // (3661 gives "01 hr 01 min "), and zero minutes are left out (43200 gives "12 hr ").
        assertEquals("", CoreUtils.getDurationString(0));
        assertEquals("45 sec ", CoreUtils.getDurationString(45));
        assertEquals("02 min 5 sec ", CoreUtils.getDurationString(125));
        assertEquals("01 hr 01 min ", CoreUtils.getDurationString(3661));
        assertEquals("12 hr ", CoreUtils.getDurationString(43200));
    }

    @Test
    public void queryOfAUrlFragment() {
        // Only the part after '#' is split, and a key without '=' maps to "". A URL with no
        // fragment comes back as one key, the whole string, mapped to "".
        assertEquals(Map.of("id", "42", "autoplay", ""), CoreUtils.splitQuery("http://host.example/watch#id=42&autoplay"));
        assertEquals(Map.of("http://host.example/watch", ""), CoreUtils.splitQuery("http://host.example/watch"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dipWidthIsPixelsOverDensity() {
        // A 360dp-wide screen at xhdpi (density 2) is 720 px, and 720 / 2 gives 360, allowed to be
        // off by 1.
        assertEquals(360, CoreUtils.getDIPWidth(Robolectric.buildActivity(Activity.class).setup().get()), 1);
    }

    @Test
    public void dialogsShowOnTheActivityThatAsks() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // The spinner is shown on the first activity and hidden before that activity is destroyed.
        CoreUtils.showSpinner(first.get(), "Loading");
        CoreUtils.hideSpinner();
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        CoreUtils.showSpinner(second, "Loading");
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // The second spinner must be attached to the second activity's window token, not to the
        // destroyed one's.
        assertSame(second.getWindow().getAttributes().token, spinner.getWindow().getAttributes().token);

        // Short content is shown as a page, not loaded as a URL.
        CoreUtils.loadExtWeb(second, "Notes", "", 0, 0, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void imageUrls() {
        assertEquals("", ImageSet.getImageURL("", ImageSet.DVD_230X332, "3", null));
        // An empty id or an empty size gives an empty URL.
        assertEquals("", ImageSet.getImageURL("abcd1234", ImageSet.DVD_230X332, "", null));
        String url = ImageSet.getImageURL("abcd1234", "t4%sM", "3", "http://img.example/");
        // The size pattern is filled with the size ("t4%sM" with "3" gives "t43M"). The path is
        // the base, then the id's first two characters, the next two, the full id, and that name
        // with ".jpg".
        assertEquals("http://img.example/ab/cd/abcd1234/t43M.jpg", url);
        // A null base falls back to the default image host.
        assertTrue(ImageSet.getImageURL("abcd1234", "t4%sM", "3", null).startsWith("http://images.media-host.example/img/ab/cd/"));
    }

    @Test
    public void clipTokensMapToTheirFields() throws Exception {
        // An empty "I" makes processData return null.
        assertNull(ListingClip.processData(new JSONObject("{\"I\":\"\",\"K\":\"abcd1234\"}")));
        ListingClip clip = ListingClip.processData(new JSONObject(
                "{\"I\":\"1\",\"K\":\"abcd1234\",\"N\":\"Name\",\"DU\":125,\"PG\":\"x\",\"RD\":\"12 May 2015\","
                        + "\"I0\":\"raw0,2,3,raw3,5,,raw6,,9,,,raw11\"}"));
        assertEquals("Name", clip.strName_N);
        assertEquals("02 min 5 sec ", clip.strDuration);
        assertEquals(0, clip.nParental_PG);
        assertEquals("Children", clip.getPGResourceString());
        // A "PG" of "x" is read as 0, shown as "Children", and the year is taken from the "RD"
        // date.
        assertEquals("2015", clip.strReleaseYr);
        assertEquals("raw11", clip.strImage_I1);
        assertEquals(ImageSet.getImageURL("abcd1234", ImageSet.THUMB_160X90_MEDIUM, "2", null), clip.strImage_I2);
        assertEquals(ImageSet.getImageURL("abcd1234", ImageSet.DVD_230X332, "3", null), clip.strImage_I3);
        // The twelve "I0" entries fill the image slots: some slots keep an entry as it is (raw3,
        // raw6, raw11, or "" for an empty entry), others become URLs built from the key and the
        // entry.
        assertEquals("raw3", clip.strImage_I4);
        assertEquals("", clip.strImage_I6);
        assertEquals("raw6", clip.strImage_I7);
        assertEquals(ImageSet.getImageURL("abcd1234", ImageSet.FEATURED_480X192, "9", null), clip.strImage_I9);

        Playlist playlist = new Playlist(new JSONObject("{\"id\":\"p1\",\"clips\":[{\"I\":\"1\",\"K\":\"abcd1234\"},"
                + "{\"I\":\"\",\"K\":\"x\"},{\"I\":\"2\",\"K\":\"efgh5678\"}]}"));
        assertEquals("p1", playlist.getID());
        // The clip with an empty "I" is dropped, so two of the three are kept.
        assertEquals(2, playlist.playlistClips.size());
    }

    @Test
    public void inHouseAdSkipsThisApp() throws Exception {
        // A package equal to this app's name, compared without case, gives no ad.
        assertNull(InHouseAd.processData(context, new JSONObject("{\"package\":\"" + context.getPackageName().toUpperCase() + "\"}")));
        InHouseAd ad = InHouseAd.processData(context, new JSONObject("{\"title\":\"Other\",\"package\":\"com.example.other\"}"));
        assertEquals("Other", ad.strTitle);
        // A package that is not installed is marked as not installed.
        assertFalse(ad.isAppInstalled);
    }
}
