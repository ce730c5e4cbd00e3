/*
 * Robolectric test for the settings page of the main screen. The bitrate radio choice is saved and
 * applied again when the app starts, after the player singleton has been reset to its default. The
 * rate, other apps, share, privacy and terms buttons each open the link or page they are named
 * for. Two helpers click a view and return either the activity started or the URL loaded in the
 * web dialog that appears.
 */
package mobile.boxtv.til.com.uilib;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import vplayer.sylerix.com.vp.SyleRixPlayers;
import vplayer.sylerix.com.vp.playermdo.VPlayerObject;
import vplayer.sylerix.com.vp.playermdo.VPlayerStreamObject;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    private Intent click(int id) {
        // Returns the intent the click starts, or null if nothing was started.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String webPage(int id) {
        activity.findViewById(id).performClick();
        // The page opens in a dialog, and the URL is the last one loaded by that dialog's webview.
        Dialog page = ShadowDialog.getLatestDialog();
        return shadowOf((WebView) page.findViewById(mobile.sylerix.til.com.core.R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void bitrateChoiceOutlivesARestartAndTheButtonsOpenWhatTheyName() {
        launch();
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(3);
        // The main pager's page 3 holds the settings, and radioButton4 is the bitrate choice
        // tested here.
        activity.findViewById(R.id.radioButton4).performClick();

        // A new process starts with the player's default; the saved choice comes back at launch.
        SyleRixPlayers.getInstance().setDesiredBitrate(SyleRixPlayers.DesiredBitrate.DESIRED_BITRATE_AUTO);
        controller.pause().stop().destroy();
        launch();
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButton4)).isChecked());
        row(0, 0).findViewById(R.id.btn_play).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        VPlayerObject clip = (VPlayerObject) shadowOf(activity).getNextStartedActivity().getSerializableExtra("content");
        for (VPlayerStreamObject stream : clip.arrStreams)
            assertEquals(stream.strName, stream.nBitrateQuality > 0 && stream.nBitrateQuality < 300, stream.isPreferredQuality);

        assertEquals("market://details?id=com.ixvevel.sylerix.hfm", click(R.id.rate).getDataString());
        assertEquals("market://search?q=pub:Sylerix", click(R.id.other_apps).getDataString());
        Intent share = click(R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is a fixed line followed by this app's store link.
        assertEquals("Watch videos with this app: http://play.google.com/store/apps/details?id=com.ixvevel.sylerix.hfm", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://www.mediaportal.example/privacy-policy?noframe", webPage(R.id.policy));
        assertEquals("http://www.mediaportal.example/terms-conditions?noframe", webPage(R.id.tc));
    }
}
