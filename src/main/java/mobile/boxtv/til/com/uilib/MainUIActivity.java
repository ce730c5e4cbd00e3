package mobile.boxtv.til.com.uilib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import mobile.boxtv.til.com.uilib.fragments.ListFragment;
import mobile.boxtv.til.com.uilib.fragments.RateItDialogFragment;
import mobile.boxtv.til.com.uilib.fragments.SettingsFragment;
import mobile.sylerix.til.com.core.AnalyticsCore;
import mobile.sylerix.til.com.core.CoreUtils;
import mobile.sylerix.til.com.core.GCMCore;
import mobile.sylerix.til.com.core.SecurePreferences;
import mobile.sylerix.til.com.datalib.mdo.ListingClip;
import mobile.sylerix.til.com.datalib.mdo.ObjectSerializer;
import mobile.sylerix.til.com.uilib.fragments.ScreenDetailPageFragment;

import vplayer.sylerix.com.vp.SyleRixPlayers;
import vplayer.sylerix.com.vp.cast.BoxCast;

/**
 * Main screen: a pager with the All, Favourites and History lists and the settings page. The list,
 * detail and settings code reach it through GLOBAL_CONTEXT. It also starts what those screens share:
 * the image loader, the saved favourites and history, the saved bitrate choice, the cast hooks,
 * push registration and analytics. A push that opened it plays the clip it names. Back shows the
 * rate prompt when it is due, whose REMIND LATER then finishes it; otherwise back finishes it.
 */
public class MainUIActivity extends AppCompatActivity implements GCMCore.GCMCoreInterface {

    /**
     * The main screen last created; set in onCreate.
     */
    public static MainUIActivity GLOBAL_CONTEXT = null;
    public static String PACKAGE_NAME = null;
    /**
     * True while another screen (detail, player) covers this one, from onPause to onResume.
     */
    public static boolean IS_DETAIL_RUNNING = false;

    /**
     * Pager index of the settings page. The list pages sit at the index of their content type.
     */
    private static final int PAGE_SETTINGS = 3;

    /**
     * Position of the clip a detail page was left at; written by the detail page.
     */
    public int topItemPosition = 0;

    private ViewPager mPager;
    private final Fragment[] pages = new Fragment[PAGE_SETTINGS + 1];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLOBAL_CONTEXT = this;
        PACKAGE_NAME = getPackageName();

        // The list adapters display images through universal-image-loader, which must be
        // configured once per process before its first use.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        // Favourites and history are read from their files on a new thread; the two lists are
        // refreshed once they are in.
        ObjectSerializer.getInstance().initObjectSerializer(getApplicationContext(), new ObjectSerializer.ResultListener() {
            @Override
            public void onSuccess(int nStatus) {
                updateData(ListFragment.CONTENT_FAVORATE);
                updateData(ListFragment.CONTENT_HISTORY);
            }
        });

        // The choice saved by SettingsFragment, "3" high, "2" medium, "1" low, anything else auto.
        // It is set before the settings page reads it.
        String strBitrate = SecurePreferences.getSharedPreference().getString("bitratePref");
        SyleRixPlayers.DesiredBitrate bitrate = SyleRixPlayers.DesiredBitrate.DESIRED_BITRATE_AUTO;
        if ("3".equals(strBitrate))
            bitrate = SyleRixPlayers.DesiredBitrate.DESIRED_BITRATE_HIGH;
        else if ("2".equals(strBitrate))
            bitrate = SyleRixPlayers.DesiredBitrate.DESIRED_BITRATE_MEDIUM;
        else if ("1".equals(strBitrate))
            bitrate = SyleRixPlayers.DesiredBitrate.DESIRED_BITRATE_LOW;
        SyleRixPlayers.getInstance().setDesiredBitrate(bitrate);

        setContentView(R.layout.activity_main_ui);
        mPager = (ViewPager) findViewById(R.id.main_pager);
        // All pages stay alive, so every list can be refreshed while another one is shown.
        mPager.setOffscreenPageLimit(PAGE_SETTINGS);
        mPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(mPager);

        AnalyticsCore.getInstance().initGAAnalytics(getApplicationContext(), getString(R.string.ga_tracking_id), true);
        AnalyticsCore.getInstance().initComScoreAnalytics(getApplicationContext(), getString(R.string.comscore_c2), getString(R.string.comscore_secret));
        AnalyticsCore.getInstance().initApsalar(getApplicationContext(), getString(R.string.apsalar_user), getString(R.string.apsalar_key));

        GCMCore.getInstance().initWithClass(getClass(), getApplicationContext(), getString(R.string.gcm_sender_id));
        GCMCore.getInstance().onHandleNewIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GCMCore.getInstance().onHandleNewIntent(intent, this);
    }

    /**
     * A push named this clip: it is played.
     */
    @Override
    public void openMovieDetail(String strContentId) {
        SyleRixPlayers.getInstance().play(this, strContentId, 0, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        BoxCast.getInstance().createOptionMenu(menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.toggle_theme) {
            // Every list moves to the next card theme, so they keep showing the same one.
            for (int nType = ListFragment.CONTENT_ALL; nType <= ListFragment.CONTENT_HISTORY; nType++) {
                ListFragment listFragment = getListFragment(nType);
                if (listFragment != null && listFragment.getAdapter() != null)
                    listFragment.getAdapter().toggleLayout();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IS_DETAIL_RUNNING = false;
        BoxCast.getInstance().handleOnResume();
        AnalyticsCore.getInstance().onHandleResume();
    }

    @Override
    protected void onPause() {
        BoxCast.getInstance().handleOnPause();
        AnalyticsCore.getInstance().onHandlePause();
        IS_DETAIL_RUNNING = true;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (!RateItDialogFragment.show(this, getSupportFragmentManager()))
            super.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        BoxCast.getInstance().handleKeyEvents(event.getKeyCode(), event);
        return super.dispatchKeyEvent(event);
    }

    public static String getLinkFromSeoKey(String seoKey) {
        return ScreenDetailPageFragment.getLinkFromSeoKey(seoKey);
    }

    public static void hideSpinner() {
        CoreUtils.hideSpinner();
    }

    /**
     * Reloads the list of that content type. Callers may be on any thread.
     */
    public void updateData(final int contentType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListFragment listFragment = getListFragment(contentType);
                if (listFragment != null)
                    listFragment.refresh();
            }
        });
    }

    /**
     * The content type of the page shown; the settings page gives a type with no list.
     */
    public int getCurrentList() {
        return mPager.getCurrentItem();
    }

    /**
     * Null for a type with no list page, or before the pager has created the page.
     */
    public ListFragment getListFragment(int contentType) {
        if (contentType < 0 || contentType >= pages.length || !(pages[contentType] instanceof ListFragment))
            return null;
        return (ListFragment) pages[contentType];
    }

    public Fragment getSpecificListType(int contentType) {
        return getListFragment(contentType);
    }

    /**
     * The shown list's rows, ads included, in adapter order; null when no list is shown.
     */
    public ArrayList<Object> getCurrentPlaylistData() {
        ListFragment listFragment = getListFragment(getCurrentList());
        return (listFragment == null || listFragment.getAdapter() == null) ? null : listFragment.getAdapter().getListData();
    }

    /**
     * A new list of the shown list's clips without the ads; the detail pager appends to it.
     */
    public ArrayList<ListingClip> getCurrentPlaylistDataNoAds() {
        ArrayList<Object> listData = getCurrentPlaylistData();
        if (listData == null)
            return null;
        ArrayList<ListingClip> clips = new ArrayList<>();
        for (Object obj : listData) {
            if (obj instanceof ListingClip)
                clips.add((ListingClip) obj);
        }
        return clips;
    }

    /**
     * Disables the tapped view for a second, so a double tap opens one screen only.
     */
    public void enableDelayOnView(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, DateUtils.SECOND_IN_MILLIS);
    }

    public void setVersionNumber(TextView txtVersion) {
        try {
            txtVersion.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the app's store link.
     */
    public void shareClip() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text) + "http://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    public void launchMarket() {
        CoreUtils.launchMarket(this, Uri.parse("market://details?id=" + getPackageName()));
    }

    public void launchOtherApps() {
        CoreUtils.launchMarket(this, Uri.parse(getString(R.string.other_apps_url)));
    }

    public void loadExtWeb(Context context, String strTitle, String strContent, int layout, int icon, int color, int textColor) {
        CoreUtils.loadExtWeb(context, strTitle, strContent, layout, icon, color, textColor);
    }

    /**
     * Empties the history; the button stays disabled until there is history again.
     */
    public void clearHistory(final Button btnClearHistory) {
        ObjectSerializer.getInstance().clearHistory(getApplicationContext(), new ObjectSerializer.ResultListener() {
            @Override
            public void onSuccess(int nStatus) {
                updateData(ListFragment.CONTENT_HISTORY);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnClearHistory.setEnabled(false);
                    }
                });
            }
        });
    }

    /**
     * The three lists, then the settings page. The pages are recorded as the pager gets them,
     * including those the fragment manager restores.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        private final int[] titles = {R.string.tab_all, R.string.tab_favourites, R.string.tab_history, R.string.tab_settings};

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return (position == PAGE_SETTINGS) ? new SettingsFragment() : ListFragment.newInstance(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            pages[position] = (Fragment) super.instantiateItem(container, position);
            return pages[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }
}
