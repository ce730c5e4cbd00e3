/*
 * Robolectric tests of how ObjectSerializer keeps favourites (list 0) and history (list 1) and
 * reloads them from its files. Each asynchronous call goes through await, which blocks until the
 * ResultListener reports a status. In these tests 1 means the list changed and was saved, and 0
 * means nothing changed. Every test calls initObjectSerializer before touching a list, and calls
 * it again later to prove what was written survives a reload. The clips are small ListingClip
 * objects built by clip, so lookups by uid and the isFavorated and position fields can be checked
 * directly.
 */
package mobile.sylerix.til.com.datalib;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import mobile.sylerix.til.com.datalib.mdo.ListingClip;
import mobile.sylerix.til.com.datalib.mdo.ObjectSerializer;
import vplayer.sylerix.com.vp.playermdo.VPlayerStatus;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ObjectSerializerTest {
    /**
     * The Robolectric application context, so getFileStreamPath resolves to the same private files
     * directory the serializer writes into.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ObjectSerializer serializer = ObjectSerializer.getInstance();

    /**
     * Turns a callback-style call into a blocking one: the lambda receives a listener that records
     * the status and releases the latch. The -1 start value is never returned, because without a
     * callback within 5 s the assertTrue fails first.
     */
    private int await(java.util.function.Consumer<ObjectSerializer.ResultListener> call) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicInteger status = new AtomicInteger(-1);
        // The status is stored before countDown, so the value read after await is the one the
        // listener delivered.
        call.accept(s -> { status.set(s); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return status.get();
    }

    /**
     * Builds the least a lookup needs: clip("fav1abcd", 600) gives strUID_K "fav1abcd", strVID_I
     * "vfav1abcd" and a 600 s duration.
     */
    private static ListingClip clip(String uid, int durationSec) {
        ListingClip c = new ListingClip();
        c.strVID_I = "v" + uid;
        c.strUID_K = uid;
        c.nDuration = durationSec;
        return c;
    }

    @Test
    public void favouriteIsSavedAndFoundAfterReload() throws Exception {
        await(l -> serializer.initObjectSerializer(context, l));
        ListingClip fav = clip("fav1abcd", 600);
        // Favouriting reports 1, flags the very clip passed in, and writes the favourites file
        // named by FAVLIST_NAME.
        assertEquals(1, await(l -> serializer.updateListing(context, 0, fav, true, l)));
        assertTrue(fav.isFavorated);
        assertTrue(context.getFileStreamPath(ObjectSerializer.FAVLIST_NAME).exists());

        // Reloading from the file, then looking up "FAV1ABCD" in upper case, shows the saved entry
        // is found whatever the case of the id.
        await(l -> serializer.initObjectSerializer(context, l));
        ListingClip found = serializer.findInList(0, "FAV1ABCD");
        assertNotNull(found);
        assertTrue(found.isFavorated);

        ListingClip again = clip("fav1abcd", 600);
        // updateClip marks a freshly built clip with a saved uid as favourite, without the caller
        // passing the stored object.
        serializer.updateClip(again);
        assertTrue(again.isFavorated);

        // Unfavouriting reports 1 and removes the entry; the next line then finds nothing under
        // the lower-case id either.
        assertEquals(1, await(l -> serializer.updateListing(context, 0, found, false, l)));
        assertNull(serializer.findInList(0, "fav1abcd"));
        // removing what is not there leaves the file alone
        assertEquals(0, await(l -> serializer.updateListing(context, 0, found, false, l)));
    }

    @Test
    public void historyKeepsPositionOnlyBetweenStartAndEnd() throws Exception {
        // History is list 1; its entries keep a play position only when playback stopped between
        // the start and end zones checked below.
        await(l -> serializer.initObjectSerializer(context, l));
        ListingClip first = clip("hist0001", 3600);
        ListingClip second = clip("hist0002", 3600);

        VPlayerStatus status = new VPlayerStatus();
        // Durations are in milliseconds: 3,600,000 ms is a 60-minute video, and 1,800,000 ms
        // played is its halfway point, so the position is kept as 1800000 and 50 percent.
        status.nVideoDuration = 3600000;
        status.nPlayDuration = 1800000;
        assertEquals(1, await(l -> serializer.updateListing(context, 1, first, status, l)));
        assertEquals(1800000, first.nPosition);
        assertEquals(50, first.nPositionPercent);

        status.nPlayDuration = 30000; // not past the first minute nor 10%
        assertEquals(1, await(l -> serializer.updateListing(context, 1, second, status, l)));
        // 30,000 ms is inside both the first minute and the first 10 percent (360,000 ms), so no
        // position is saved.
        assertEquals(0, second.nPosition);
        // The clip just updated becomes index 0, so history runs newest first.
        assertSame(second, serializer.getHistory().get(0));

        status.nPlayDuration = 3300000; // within the last 10% and the last 20 minutes
        assertEquals(1, await(l -> serializer.updateListing(context, 1, first, status, l)));
        // 3,300,000 ms leaves 300,000 ms to go, inside the last 360,000 ms (10 percent) and the
        // last 1,200,000 ms (20 minutes), so the saved position is dropped again.
        assertEquals(0, first.nPosition);
        // Updating an existing entry moves it to the front instead of adding a copy, so the size
        // stays at 2.
        assertSame(first, serializer.getHistory().get(0));
        assertEquals(2, serializer.getHistory().size());

        // With history recording off, an update reports 0; recording is turned back on so the
        // clearing steps below start from the usual state.
        serializer.updateRecordHistoryStatus(false);
        assertEquals(0, await(l -> serializer.updateListing(context, 1, second, status, l)));
        serializer.updateRecordHistoryStatus(true);

        assertEquals(1, await(l -> serializer.clearHistory(context, l)));
        assertTrue(serializer.getHistory().isEmpty());
        // The reload after clearHistory shows the saved history file was emptied too, not only the
        // list held in memory.
        await(l -> serializer.initObjectSerializer(context, l));
        assertTrue(serializer.getHistory().isEmpty());
    }

    @Test
    public void aFullFavouritesListLosesNoOtherEntry() throws Exception {
        await(l -> serializer.initObjectSerializer(context, l));
        // Fifty favourites added at once, each on its own thread, are all kept and saved.
        CountDownLatch saved = new CountDownLatch(50);
        // The ids run from "full1000" to "full1049", fifty in all.
        for (int i = 1000; i < 1050; i++)
            serializer.updateListing(context, 0, clip("full" + i, 600), true, s -> { if (s == 1) saved.countDown(); });
        // Only status 1 counts down, so any save that reports another status keeps the latch above
        // zero and fails the wait after 10 s.
        assertTrue(saved.await(10, TimeUnit.SECONDS));
        // Reloading shows all fifty reached the file, not just the list held in memory.
        await(l -> serializer.initObjectSerializer(context, l));
        assertEquals(50, serializer.getFavorates().size());

        // Re-favouriting one, and unfavouriting one through a fresh copy of its clip, keep the others.
        assertEquals(1, await(l -> serializer.updateListing(context, 0, clip("full1010", 600), true, l)));
        // Unfavouriting works through a new ListingClip with the same uid, not the stored object,
        // so removal matches by id.
        assertEquals(1, await(l -> serializer.updateListing(context, 0, clip("full1020", 600), false, l)));
        // 49 remain: re-favouriting full1010 added nothing, and full1020 was removed.
        assertEquals(49, serializer.getFavorates().size());
        // Every id but full1020 must still be found, so neither change dropped a neighbour.
        for (int i = 1000; i < 1050; i++)
            assertEquals(i != 1020, serializer.findInList(0, "full" + i) != null);
    }
}
