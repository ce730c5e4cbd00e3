package mobile.boxtv.til.com.uilib;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvevel.sylerix.hfm.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import vplayer.sylerix.com.vp.SyleRixPlayersTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the screen tests: the stand-in server in process and MainActivity started
 * from the launcher as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(8089);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        SyleRixPlayersTest.noPlayServices();
    }

    /** Restarts the stand-in server on a copy of its data in which one file reads content. */
    protected void serveData(String file, String content) throws Exception {
        server.stop();
        Path data = Files.createTempDirectory("standin");
        for (File each : new File("stubs/standin/data").listFiles())
            Files.copy(each.toPath(), data.resolve(each.getName()));
        Files.writeString(data.resolve(file), content);
        System.setProperty("standin.data", data.toString());
        server = StandInServer.start(8089);
        System.clearProperty("standin.data");
    }

    /** MainActivity from the launcher intent, once the All list shows its first page. */
    protected MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        idleUntil(() -> list(0).getChildCount() > 0);
        return activity;
    }

    /** Runs the main looper until done holds, as the app's threads and the server answer. */
    protected static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    protected RecyclerView list(int contentType) {
        return activity.getListFragment(contentType).recyclerView;
    }

    /** The row at an adapter position of a list, scrolled into view. */
    protected View row(int contentType, int position) {
        RecyclerView list = list(contentType);
        // Scrolled again while rows arrive above it (an ad inserted before the row in view).
        idleUntil(() -> {
            if (list.findViewHolderForAdapterPosition(position) != null) return true;
            list.scrollToPosition(position);
            return false;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The detail page on screen. */
    protected View detailPage(DetailPagerActivity detail) {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        idleUntil(() -> pager.getChildCount() > 0);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        return null;
    }

    protected DetailPagerActivity openDetail(int position) {
        row(0, position).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailPagerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DetailPagerActivity.class, intent).setup().get();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
