/*
 * Robolectric tests for the favourites and history lists on the main screen. Favourites are added
 * from a list row's bookmark and from a detail's favourite button, and removed through a confirm
 * dialog. After a restart they are read back from storage, once the in-memory copy held by the
 * ObjectSerializer singleton has been cleared. A clip played for a while tops the history list
 * with a progress bar, and the clear button on the settings page empties the history and is then
 * disabled.
 */
package mobile.boxtv.til.com.uilib;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import mobile.boxtv.til.com.uilib.core.adapters.CustomListingAdapter;
import mobile.sylerix.til.com.datalib.mdo.ObjectSerializer;
import vplayer.sylerix.com.vp.PlayerActivity;

import static mobile.boxtv.til.com.uilib.fragments.ListFragment.CONTENT_FAVORATE;
import static mobile.boxtv.til.com.uilib.fragments.ListFragment.CONTENT_HISTORY;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FavouritesHistoryTest extends AppTestBase {

    @Test
    public void bookmarksFillFavouritesRemovalAsksAndARestartKeepsThem() {
        launch();
        CustomListingAdapter favourites = activity.getListFragment(CONTENT_FAVORATE).getAdapter();
        // The first favourite comes from the list row's bookmark icon, and the second from the
        // favourite button on the detail of row 1.
        row(0, 0).findViewById(R.id.imgbookmark).performClick();
        idleUntil(() -> favourites.getItemCount() == 1);
        DetailPagerActivity detail = openDetail(1);
        detailPage(detail).findViewById(R.id.btn_fav).performClick();
        idleUntil(() -> favourites.getItemCount() == 2);
        // The most recent favourite, "Signal Lost", is the one listed first.
        assertEquals("Signal Lost", text(row(CONTENT_FAVORATE, 0), R.id.line1));

        row(CONTENT_FAVORATE, 0).findViewById(R.id.btnclose).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Removal happens only after the positive button of the confirm dialog. That removes
        // "Signal Lost", the top row, and leaves "The Last Monsoon".
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> favourites.getItemCount() == 1);

        // A restart reads the favourites back from their file.
        controller.pause().stop().destroy();
        // Emptying the in-memory favourites after the screen is destroyed means the row counted
        // after relaunch can only come from storage.
        ObjectSerializer.getInstance().getFavorates().clear();
        launch();
        idleUntil(() -> activity.getListFragment(CONTENT_FAVORATE).getAdapter().getItemCount() == 1);
        assertEquals("The Last Monsoon", text(row(CONTENT_FAVORATE, 0), R.id.line1));
    }

    @Test
    public void aPlayedClipTopsHistoryWithItsProgressUntilCleared() {
        // Every media source reports a 600000 ms (ten minute) length with no preparation delay, so
        // the player has a length to measure progress against.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        launch();
        row(0, 0).findViewById(R.id.btn_play).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Running the main looper forward 90 seconds lets playback advance before the player
        // closes, so the saved progress is above zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        player.pause().stop().destroy();

        CustomListingAdapter history = activity.getListFragment(CONTENT_HISTORY).getAdapter();
        idleUntil(() -> history.getItemCount() == 1);
        View top = row(CONTENT_HISTORY, 0);
        assertEquals("The Last Monsoon", text(top, R.id.line1));
        // A history row shows its progress bar because the clip was only partly watched.
        assertEquals(View.VISIBLE, top.findViewById(R.id.progress).getVisibility());

        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(3);
        // The clear-history button belongs to main pager page 3, which is selected above.
        Button clear = (Button) activity.findViewById(R.id.clear_history);
        assertTrue(clear.isEnabled());
        clear.performClick();
        idleUntil(() -> history.getItemCount() == 0);
        // The button is disabled once the history is empty.
        assertFalse(clear.isEnabled());
    }
}
