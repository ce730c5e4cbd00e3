package mobile.boxtv.til.com.uilib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Random;

import mobile.sylerix.til.com.core.CoreUtils;
import mobile.sylerix.til.com.datalib.mdo.ListingClip;
import mobile.boxtv.til.com.uilib.fragments.ListFragment;
import mobile.sylerix.til.com.uilib.fragments.ScreenDetailPageFragment;

/**
 * Full-screen pager over the clips from getCurrentPlaylistDataNoAds(), one detail page per clip;
 * more clips can be appended while it is open.
 */
public class DetailPagerActivity extends FragmentActivity {

    private final String TAG = this.getClass().getSimpleName();

    private ArrayList<ListingClip> listingClips;

    private static ViewPager mPager;

    private PagerAdapter mPagerAdapter;
    private static ScreenSlidePagerAdapter adapterViewPager;

    private int nPosition = 0;
    private int currentCounterRate, maxCounterRate;
    private Context context;
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail_activity_screen_slide);

        // The adapter reads and appends to this same list, so page count and page content always
        // come from it.
        listingClips = MainUIActivity.GLOBAL_CONTEXT.getCurrentPlaylistDataNoAds();
        if (listingClips == null) {
            // With no list there is nothing to page through, so the activity finishes right after
            // showing the alert.
            CoreUtils.showAlertDialog(MainUIActivity.GLOBAL_CONTEXT, "Error", "Video list is not available.", true);
            finish();
        } else {

            Random r = new Random();
            int Low = 5;
            int High = 20;
            // nextInt(15) + 5 gives a value from 5 to 19; High itself is never produced.
            maxCounterRate = r.nextInt(High-Low) + Low;

            nPosition = getIntent().getIntExtra("index", 0);
            // "index" is a position in getCurrentPlaylistData(); the clip found there is looked up
            // in the paged list. indexOf gives -1 when that clip is not in it.
            nPosition = listingClips.indexOf(MainUIActivity.GLOBAL_CONTEXT.getCurrentPlaylistData().get(nPosition));
            findViewById(R.id.main_content);


            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);


            // Instantiate a ViewPager and a PagerAdapter.
            mPager = (ViewPager) findViewById(R.id.pager);
            // mPager and adapterViewPager are static so updateDetailData can reach them without an
            // instance; they refer to the most recently created pager until its onDestroy.
            adapterViewPager = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(adapterViewPager);

            // Watch for page changes.
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int i) {

                    // Kept so onStart can return to this page when the activity is started again.
                    nPosition = i;
                    // pager swipe for preloading of data from server while visible full screen detailed view
                    if (i == (adapterViewPager.getCount() - 10)) {
                        // Null when no all-content list is present. Otherwise the result is cast
                        // to ListFragment.
                        Fragment fragment = MainUIActivity.GLOBAL_CONTEXT.getSpecificListType(ListFragment.CONTENT_ALL);
                        if (fragment != null) {
                            ListFragment listFragment = (ListFragment) fragment;
                            listFragment.loadData();
                        }
                    }


                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * "index" is read as a getCurrentPlaylistData() position. The clip goes in as "data" only when
     * non-null, and v is not used.
     */
    public static void loadDetail(Activity cont, ListingClip clip, int index, View v) {
        Intent i = new Intent(cont, DetailPagerActivity.class);
        if (clip != null)
            i.putExtra("data", clip);
        i.putExtra("index", index);
        cont.startActivity(i);
    }

    public static void loadDetail(Activity cont, int index) {
        Intent i = new Intent(cont, DetailPagerActivity.class);
        i.putExtra("index", index);
        cont.startActivity(i);
    }


    /**
     * Lets the list screen push newly loaded clips into an open pager. Does nothing when no pager
     * is open.
     */
    public static void updateDetailData(ArrayList<ListingClip> listing) {
        if (adapterViewPager != null) {
            adapterViewPager.appendItems(listing);
            mPager.invalidate();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Page 0 is already the pager's default, and a -1 lookup result is skipped as well.
        if (nPosition > 0) {
            mPager.setCurrentItem(nPosition);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The static references are dropped only when they are this activity's, so a newer pager keeps
     * its own.
     */
    @Override
    protected void onDestroy() {
        if (mPager == findViewById(R.id.pager)) {
            mPager = null;
            adapterViewPager = null;
        }
        super.onDestroy();
    }

    /**
     * The detail page asks for permissions through this activity, so the result is handed on to
     * the page on screen (the pager marks it user-visible).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint())
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A pager adapter that creates a detail page fragment for each clip in the list.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager mFragmentManager;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {

            // Positions past the end of the list get no fragment.
            if (listingClips.size() <= position)
                return null;

            return new ScreenDetailPageFragment(listingClips.get(position), position);
        }

        /**
         * notifyDataSetChanged must follow the append so the pager picks up the larger getCount().
         */
        public void appendItems(ArrayList<ListingClip> listing) {
            listingClips.addAll(listing);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return listingClips.size();
        }
    }
}
