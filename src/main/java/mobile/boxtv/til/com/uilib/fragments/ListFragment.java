package mobile.boxtv.til.com.uilib.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import mobile.boxtv.til.com.uilib.DetailPagerActivity;
import mobile.boxtv.til.com.uilib.MainUIActivity;
import mobile.boxtv.til.com.uilib.R;
import mobile.boxtv.til.com.uilib.core.adapters.CustomListingAdapter;
import mobile.sylerix.til.com.datalib.DataLoader;
import mobile.sylerix.til.com.datalib.mdo.InHouseAd;
import mobile.sylerix.til.com.datalib.mdo.ListingClip;
import mobile.sylerix.til.com.datalib.mdo.ObjectSerializer;

/**
 * One list page of the main screen. CONTENT_ALL pages the catalogue from the server, with ad slots,
 * the in-house apps row and the featured carousel; CONTENT_FAVORATE and CONTENT_HISTORY show the
 * lists that ObjectSerializer keeps.
 */
public class ListFragment extends Fragment {

    public static int CONTENT_ALL = 0;
    public static int CONTENT_FAVORATE = 1;
    public static int CONTENT_HISTORY = 2;

    /**
     * Clips per page. The adapter asks for the next page 10 rows before the end, so a page must be
     * longer than that.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Clip AD_FIRST of the All list, and every AD_INTERVAL-th after it, asks the ad SDK for an ad.
     */
    private static final int AD_FIRST = 3;
    private static final int AD_INTERVAL = 10;

    public RecyclerView recyclerView;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True while a page is on its way; taps on the list wait for it.
     */
    public boolean isDataLoading = false;
    public boolean allDataLoaded = false;

    private CustomListingAdapter adapter;
    private View emptyView;
    private int contentType;
    /**
     * Pages of the All list loaded so far, and the clips on them.
     */
    private int nPage = 0;
    private int nClips = 0;

    public static ListFragment newInstance(int contentType) {
        ListFragment listFragment = new ListFragment();
        Bundle args = new Bundle();
        args.putInt("contentType", contentType);
        listFragment.setArguments(args);
        return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentType = getArguments().getInt("contentType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        emptyView = view.findViewById(R.id.empty_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter's constructor attaches it to recyclerView, which must exist by then.
        adapter = new CustomListingAdapter(getActivity(), null, emptyView, this);
        // The in-house row goes into the All list when its first page arrives.
        if (contentType == CONTENT_ALL)
            adapter.inHouseAdArrayList = loadInHouseAds();
        refresh();
        return view;
    }

    public CustomListingAdapter getAdapter() {
        return adapter;
    }

    public int getContentType() {
        return contentType;
    }

    /**
     * Shows the list again from the start: the All list from its first page, the others from
     * ObjectSerializer.
     */
    public void refresh() {
        adapter.clear();
        if (contentType == CONTENT_ALL) {
            nPage = 0;
            nClips = 0;
            allDataLoaded = false;
            isDataLoading = false;
            loadData();
        } else {
            ArrayList<ListingClip> clips = (contentType == CONTENT_FAVORATE) ? ObjectSerializer.getInstance().getFavorates() : ObjectSerializer.getInstance().getHistory();
            adapter.appendItems(new ArrayList<>(clips));
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Loads the next page of the All list; other lists have no pages.
     */
    public void loadData() {
        if (contentType != CONTENT_ALL || isDataLoading || allDataLoaded)
            return;
        isDataLoading = true;
        final int nRequestPage = nPage + 1;
        DataLoader.getInstance().loadCategoryData(getActivity(), PAGE_SIZE, nRequestPage, new DataLoader.DataLoaderResult() {
            @Override
            public void onData(Object data, Exception e) {
                if (!shouldContinue())
                    return;
                isDataLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                if (data != null)
                    appendPage((ArrayList<ListingClip>) data);
                else if (adapter.getItemCount() == 0)
                    emptyView.setVisibility(View.VISIBLE);
            }

            /**
             * A page asked for before a refresh is dropped.
             */
            @Override
            public boolean shouldContinue() {
                return isAdded() && nRequestPage == nPage + 1;
            }

            @Override
            public void onAllDataLoaded() {
                allDataLoaded = true;
            }
        });
    }

    private void appendPage(ArrayList<ListingClip> clips) {
        ArrayList<ListingClip> featured = new ArrayList<>();
        for (ListingClip clip : clips) {
            if (nClips++ % AD_INTERVAL == AD_FIRST)
                clip.isAdInitiator = true;
            if (!clip.strImage_I9.isEmpty())
                featured.add(clip);
        }
        // The first clip's carousel shows the first page's clips that have a featured image.
        if (nPage == 0 && !featured.isEmpty())
            clips.get(0).arrList = featured;
        nPage++;
        adapter.appendItems(clips);

        // A detail pager opened from this list pages on with it.
        if (MainUIActivity.IS_DETAIL_RUNNING && MainUIActivity.GLOBAL_CONTEXT.getCurrentList() == contentType)
            DetailPagerActivity.updateDetailData(clips);
    }

    /**
     * The sibling apps from res/raw; this app's own entry is left out by InHouseAd.processData.
     */
    private ArrayList<InHouseAd> loadInHouseAds() {
        ArrayList<InHouseAd> inHouseAds = new ArrayList<>();
        try (InputStream in = getResources().openRawResource(R.raw.inhouse_apps)) {
            JSONArray apps = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < apps.length(); i++) {
                InHouseAd inHouseAd = InHouseAd.processData(getActivity(), apps.getJSONObject(i));
                if (inHouseAd != null)
                    inHouseAds.add(inHouseAd);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return inHouseAds;
    }
}
