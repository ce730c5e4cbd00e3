/*
 * Robolectric tests of DataLoader.loadCategoryData against a local HTTP server on port 8089.
 * Result records each callback in order and lets await poll the main looper until onData has come.
 * The tests cover a full first page and a short last page (where onAllDataLoaded comes before
 * onData), a stopped server and a null context, and a 401 answer, each of which must reach onData
 * with an error and no data.
 */
package mobile.sylerix.til.com.datalib;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import mobile.sylerix.til.com.datalib.mdo.ListingClip;
import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    /** Records what DataLoader reports, in order. */
    static class Result implements DataLoader.DataLoaderResult {
        /**
         * Callback names in the order they arrived, so a test can check order as well as presence.
         */
        final List<String> events = new ArrayList<>();
        Object data;
        Exception error;

        /**
         * Each onData call adds "data" and overwrites data and error, so they hold the last
         * answer.
         */
        @Override public void onData(Object data, Exception e) { events.add("data"); this.data = data; error = e; }
        @Override public boolean shouldContinue() { return true; }
        @Override public void onAllDataLoaded() { events.add("all"); }

        Result await() throws InterruptedException {
            // Polls up to 500 times with a 10 ms sleep, about five seconds, running the main
            // looper each time so the loader's callbacks get delivered.
            for (int i = 0; i < 500 && !events.contains("data"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", events.contains("data"));
            return this;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Every test gets a new server on port 8089, the port the loader's requests reach in these
        // tests.
        server = StandInServer.start(8089);
    }

    @After
    public void stopServer() throws Exception {
        // Some tests stop the server themselves and set the field to null, so it is stopped here
        // only if still set.
        if (server != null) server.stop();
    }

    @Test
    public void loadsAPageOfClips() throws Exception {
        Result result = new Result();
        DataLoader.getInstance().loadCategoryData(context, 20, 1, result);
        result.await();
        assertNull(result.error);
        assertEquals(List.of("data"), result.events);
        @SuppressWarnings("unchecked") ArrayList<ListingClip> clips = (ArrayList<ListingClip>) result.data;
        assertEquals(20, clips.size());
        ListingClip first = clips.get(0);
        assertFalse(first.strName_N.isEmpty());
        assertFalse(first.strDuration.isEmpty());
        assertFalse(first.strReleaseYr.isEmpty());
        assertTrue(first.strImage_I3.startsWith("http://"));
        assertTrue(server.received("/playlist").get(0).contains("rows=20&page=1"));
    }

    @Test
    public void shortLastPageEndsTheListFirst() throws Exception {
        Result result = new Result();
        DataLoader.getInstance().loadCategoryData(context, 20, 3, result);
        result.await();
        // Page 3 of 20 rows is short, so onAllDataLoaded runs before onData.
        assertEquals(List.of("all", "data"), result.events);
        assertTrue(((ArrayList<?>) result.data).size() < 20);
    }

    @Test
    public void failuresReachOnData() throws Exception {
        // With nothing listening on the port, the request fails and onData gets an error with no
        // data.
        server.stop();
        server = null;
        Result result = new Result();
        DataLoader.getInstance().loadCategoryData(context, 20, 1, result);
        result.await();
        assertNull(result.data);
        assertNotNull(result.error);

        Result noContext = new Result();
        DataLoader.getInstance().loadCategoryData(null, 20, 1, noContext);
        // With a null context the failure is reported during the call itself, since events are
        // checked without await.
        assertEquals(List.of("data"), noContext.events);
        assertNotNull(noContext.error);
    }

    @Test
    public void aRetriableErrorAnswerReachesOnData() throws Exception {
        server.stop();
        server = null;
        // Every request is answered 401, which the network layer hands to the retry policy.
        try (ServerSocket refusing = new ServerSocket(8089, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try (Socket connection = refusing.accept()) {
                        connection.getOutputStream().write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}"
                                .getBytes(StandardCharsets.ISO_8859_1));
                    } catch (IOException e) {
                        // The accept loop ends when the server socket closes at the end of the
                        // try-with-resources block and accept throws.
                        return;
                    }
                }
            }).start();
            Result result = new Result();
            DataLoader.getInstance().loadCategoryData(context, 20, 1, result);
            result.await();
            assertNull(result.data);
            // After the retry policy gives up, the 401 reaches onData as an error with no data.
            assertNotNull(result.error);
        }
    }
}
