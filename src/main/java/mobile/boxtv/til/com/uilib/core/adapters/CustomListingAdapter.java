/*
 * Backs a RecyclerView list whose rows are held as plain objects in mList: video clips
 * (ListingClip), native ads from the Colombia SDK (ColombiaAdClip), single in-house ads
 * (InHouseAd), and an ArrayList of in-house ads that becomes a swipeable banner row.
 * getItemViewType picks a holder type from each row's class, and onBindViewHolder sends clips to
 * renderCell and Colombia ads to renderColombia. Those methods fill views through the get*Detail
 * helpers, which look a view up once and then keep it in the holder. A clip flagged isAdInitiator
 * requests one native ad when it is bound, and the ad callback inserts a row in front of it and
 * records that index in mAdsList. changeLayout swaps the card layout, strips all ad rows, flags
 * the clips that had ads in front of them again, adds the banner row back, reattaches the adapter
 * and restores the scroll position.
 */
package mobile.boxtv.til.com.uilib.core.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;
import com.ixvevel.colombia.android.internal.ColombiaException;
import com.ixvevel.colombia.android.service.Colombia;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.ColombiaAdRequest;
import com.ixvevel.colombia.android.service.ColombiaNativeProductAdView;
import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemListener;
import com.ixvevel.colombia.android.service.ItemResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import mobile.sylerix.til.com.core.CoreUtils;
import mobile.sylerix.til.com.datalib.mdo.ColombiaAdClip;
import mobile.sylerix.til.com.datalib.mdo.InHouseAd;
import mobile.sylerix.til.com.datalib.mdo.ListingClip;
import mobile.sylerix.til.com.datalib.mdo.ObjectSerializer;
import mobile.boxtv.til.com.uilib.MainUIActivity;
import mobile.boxtv.til.com.uilib.R;
import mobile.boxtv.til.com.uilib.core.utils.InfiniteViewPager;
import mobile.boxtv.til.com.uilib.fragments.ListFragment;

import vplayer.sylerix.com.vp.SyleRixPlayers;
import vplayer.sylerix.com.vp.playerinterfaces.IBoxPlayerStatus;
import vplayer.sylerix.com.vp.playermdo.VPlayerStatus;

/**
 * getItemCount returns nLen, not mList.size(), so every method that changes mList reassigns nLen
 * afterwards; a list change that skips this is not seen by RecyclerView.
 */
public class CustomListingAdapter extends RecyclerView.Adapter<ListingHolderBase>
{

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Holds rows of four kinds: ListingClip, ColombiaAdClip, InHouseAd, and an
     * ArrayList<InHouseAd> banner row. getItemViewType switches on these classes.
     */
    private ArrayList<Object> mList = new ArrayList();
    /**
     * Positions at which Colombia ads were inserted, in insertion order. The syncPosition methods
     * scan it from the end, and resetAds uses it to flag clips again as ad initiators.
     */
    private ArrayList<Integer> mAdsList = new ArrayList();
    /**
     * In-house ad list of the banner row bound most recently; changeIndicatorDot reads its size to
     * know how many dots to recolor.
     */
    private ArrayList<InHouseAd> arrayListAds;

    /**
     * Row count reported by getItemCount; kept equal to mList.size() after each change made
     * through this adapter.
     */
    private int nLen = 0;
    /**
     * Set when renderCell starts a page load and cleared by appendItems or appendAdItems, so only
     * one load is started per page.
     */
    private boolean isRendering = false;
    private DisplayImageOptions displayImageOptions = null;
    /**
     * When true, the *_low image URLs are used instead of the full ones; re-read on each append.
     */
    private boolean is2g = false;
    /**
     * Card colors from R.array.colors, darkened in the constructor and picked by getColor(false).
     */
    List<Integer> arrColors= new ArrayList<Integer>();
    /**
     * Ad card colors from R.array.colors_ads, darkened in the same way and picked by
     * getColor(true).
     */
    List<Integer> arrColorsAds = new ArrayList<Integer>();
    /**
     * First visible adapter position, captured by saveTopItemPosition before a layout change and
     * scrolled back to afterwards.
     */
    public int topItemPosition = 0;
    private FragmentActivity mContext;
    /**
     * Highest position that has run the enter animation; rows at or below it are not animated
     * again.
     */
    private int lastAnimatedPosition = -1;
    private boolean animationsLocked = false;
    private boolean delayEnterAnimation = true;
    /**
     * True for the two colored themes: cards get a random palette color, and the per-clip carousel
     * is not bound.
     */
    private boolean isbackgroundRandomize = false;
    /**
     * True when the running package name equals a fixed value; selects the _ebuzz layout variants
     * and the I2 overlap image.
     */
    private boolean isEBUZZ = false;
    /**
     * Layout inflated for listing rows; the current theme is derived from it by
     * getCurrentThemeType. It is 0 until the constructor's first changeLayoutByType call.
     */
    private int resourceId = 0;
    /**
     * Allows the CarouselView to be set up only once; getViewPager clears it after the first setup
     * and clear() sets it again.
     */
    private boolean isReload= true;
    private String icon_theme = "light";
    /**
     * True for the two small-thumbnail themes: ads show only the overlap image and are requested
     * with the other ad key.
     */
    private boolean isDVDLayout = false;
    private ListFragment listFragment = null;
    /**
     * Theme ids, cycled in the order 1, 2, 3, 4 by toggleLayout; changeLayoutByType maps each to a
     * normal or _ebuzz layout.
     */
    public static int THEME_TYPE1 = 0;
    public static int THEME_TYPE2 = 1;
    public static int THEME_TYPE3 = 2;
    public static int THEME_TYPE4 = 3;
    /**
     * Rows marked by pendingRemoval and not yet removed; membership is tested with contains, so
     * equals decides.
     */
    ArrayList<Object> itemsPendingRemoval = new ArrayList<Object>();
    /**
     * Bound to the looper of the thread that builds the adapter; runs the removal runnables posted
     * by pendingRemoval.
     */
    private Handler handler = new Handler();
    /**
     * The removal runnable posted for each item, keyed by the item.
     */
    HashMap<Object, Runnable> pendingRunnables = new HashMap<Object, Runnable>();
    /**
     * Set from outside; when non-empty, updateInHouseAd inserts this whole list as the banner row
     * at index 5.
     */
    public ArrayList<InHouseAd> inHouseAdArrayList = null;
    /**
     * Indicator dots created for banner rows, in creation order; changeIndicatorDot recolors the
     * first arrayListAds.size() of them.
     */
    private ArrayList<ImageView> dotsGroup = new ArrayList<>();
    /**
     * View type ids returned by getItemViewType and read by onCreateViewHolder.
     */
    private final int viewTypeListing = 0;
    private final int viewTypePager=1;
    private final int viewTypeAd=2;
    /**
     * Banner size built in the constructor: screen width minus two 10 dp margins, by 0.326 of the
     * width.
     */
    private FrameLayout.LayoutParams frameLayoutParams = null;
    /**
     * 10 dp converted to pixels, used for the banner margins.
     */
    private float px = 0;
    /**
     * Colombia ad manager used to build requests; reset by resetAds on each layout change.
     */
    public ColombiaAdManager admanager;
    /**
     * Shown while the list has no rows and hidden otherwise, by updateEmptyView.
     */
    private View myEmptyView;
    boolean undoOn;
    String[] colorsTxt;
    String[]colorsAdsTxt;

    /**
     * Requires listFragment.recyclerView to exist already, because the first changeLayoutByType
     * call reattaches the adapter to it.
     */
    public CustomListingAdapter(FragmentActivity c, ArrayList<ListingClip> objects,View myEmptyView,ListFragment listFragment)
    {
        mContext = c;
        this.listFragment = listFragment;
        // The SDK is initialized before the ad manager is created, and both are ready before any
        // addColombiaAd request.
        Colombia.initialize(mContext, -1);
        admanager = ColombiaAdManager.create(mContext);

        isEBUZZ = MainUIActivity.PACKAGE_NAME.equalsIgnoreCase("com.ixvevel.sylerix.ebuzz");
        this.myEmptyView = myEmptyView;
        // A null list leaves mList empty. inHouseAdArrayList is still unassigned here, so no
        // banner row is added yet; changeLayout and appendItems call updateInHouseAd again later.
        if (objects != null) {
            mList.addAll(objects);
            updateInHouseAd();
        }
        nLen = mList.size();
        is2g = CoreUtils.is2g(c);

        // Sets resourceId and the theme flags through changeLayout; resourceId starts at 0, so the
        // early return for an unchanged layout does not apply.
        changeLayoutByType(THEME_TYPE1);
        colorsTxt = mContext.getResources().getStringArray(R.array.colors);
        colorsAdsTxt=mContext.getResources().getStringArray(R.array.colors_ads);

        // Shared by getImageDetail: memory and disk caching, RGB_565 bitmaps at 2 bytes per pixel,
        // a 300 ms delay before loading, and a 600 ms fade-in.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(0)
                .showImageForEmptyUri(0)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(300)
                .displayer(new FadeInBitmapDisplayer(600))
                .build();


        // Each color keeps its hue and saturation while its value is scaled by 0.6, so a value of
        // 1.0 becomes 0.6. hsv is reused across both loops because colorToHSV overwrites all three
        // entries.
        float[] hsv = new float[3];

        for (int i=0;i<colorsTxt.length;i++)
        {
            int newColor=Color.parseColor(colorsTxt[i]);
            Color.colorToHSV(newColor, hsv);
            hsv[2] *= 0.6f; // value component
            newColor = Color.HSVToColor(hsv);
            arrColors.add(newColor);
        }

        for (int i=0;i<colorsAdsTxt.length;i++)
        {
            int newColor=Color.parseColor(colorsAdsTxt[i]);
            Color.colorToHSV(newColor, hsv);
            hsv[2] *= 0.6f; // value component
            newColor = Color.HSVToColor(hsv);
            arrColorsAds.add(newColor);
        }

        // Example: on a 1080 px wide screen at 480 dpi, px = 10 * 3 = 30, so the banner is 1080 -
        // 60 = 1020 px wide and (int)(1080 * 0.326) = 352 px high.
        float width = mContext.getResources().getDisplayMetrics().widthPixels;

        px = 10 * (mContext.getResources().getDisplayMetrics().densityDpi / 160f);

        float height = (float) (width * .326);

        frameLayoutParams = new FrameLayout.LayoutParams((int) width - (int) px * 2, (int) height);
    }

    /**
     * Returns the mList index at which nPos clips have been counted, so non-clip rows are skipped.
     * Example: rows [clip, ad, clip, clip] with nPos 2 count down 1, 1, 0 and return index 2. nPos
     * <= 0 returns 0, and so does a count that is never reached.
     */
    public int getPositionForNoAd(int nPos)
    {
        for (int nIndex=0;nIndex<nLen;nIndex++) {
                Log.d("MainUIActivity","position: "+nPos+" index: "+nIndex);
                if (mList.get(nIndex) instanceof ListingClip) nPos--;
            if ( nPos <= 0) return nIndex;
        }
        return 0;
    }

    public int getCurrentLayout() {
        return resourceId;
    }
    /**
     * Cycles the theme 1 -> 2 -> 3 -> 4 -> 1; each step goes through changeLayout, which resets
     * ads and rebinds all rows.
     */
    public  void toggleLayout() {

            if (getCurrentThemeType() == THEME_TYPE1) {  //colored
                changeLayoutByType(THEME_TYPE2); //colored small image
            } else if (getCurrentThemeType() == THEME_TYPE2) {
                changeLayoutByType(THEME_TYPE3); //white
            } else if (getCurrentThemeType() == THEME_TYPE3) {
                changeLayoutByType(THEME_TYPE4); //white small
            } else if  (getCurrentThemeType() == THEME_TYPE4) {
                changeLayoutByType(THEME_TYPE1); //colored
            }

    }

    /**
     * Adds the in-house list as one banner row at index 5, only when there are more than 6 rows.
     * Each call adds a copy; changeLayout runs resetAds first, which removes the old one, so one
     * remains.
     */
    private void updateInHouseAd() {
        if (!mList.isEmpty() && inHouseAdArrayList != null && !inHouseAdArrayList.isEmpty() && mList.size()>6) {
            mList.add(5, inHouseAdArrayList);
            nLen = mList.size();
        }
    }

    /**
     * An empty list leaves topItemPosition as it was. Otherwise the first visible position is
     * stored, or 0 when there is no view or layout manager; the layout manager must be a
     * LinearLayoutManager or a subclass, or the cast throws.
     */
    public void saveTopItemPosition()
    {
        if (nLen == 0) {
            return;
        } else {
            int topPos = 0;
            LinearLayoutManager mLayoutManager = null;
            if (listFragment.recyclerView != null)
                mLayoutManager = (LinearLayoutManager) listFragment.recyclerView.getLayoutManager();
            if (mLayoutManager != null)
                topPos = mLayoutManager.findFirstVisibleItemPosition();
            topItemPosition = topPos;
            return;
        }
    }

    /**
     * Any unknown type falls back to the colored layout; isEBUZZ picks the _ebuzz variant of each
     * layout.
     */
    public void changeLayoutByType(int nType)
    {
        if (nType == THEME_TYPE1) {  //colored
            changeLayout(isEBUZZ ? R.layout.grid_card_colored_ebuzz : R.layout.grid_card_colored);
        } else if (nType == THEME_TYPE2) {
            changeLayout(isEBUZZ ? R.layout.grid_card_small_thumb_color_ebuzz : R.layout.grid_card_small_thumb_color);
        } else if (nType == THEME_TYPE3) {
            changeLayout(isEBUZZ ? R.layout.grid_card_white_ebuzz : R.layout.grid_card_white);
        } else if  (nType == THEME_TYPE4) {
            changeLayout(isEBUZZ ? R.layout.grid_card_small_thumb_white_ebuzz : R.layout.grid_card_small_thumb_white);
        } else {
            changeLayout(isEBUZZ ? R.layout.grid_card_colored_ebuzz : R.layout.grid_card_colored);
        }
    }

    /**
     * Works the theme out from resourceId; any id that is not one of the eight layouts, such as 0
     * before the first layout, counts as THEME_TYPE1.
     */
    public int getCurrentThemeType() {
        if (resourceId == R.layout.grid_card_colored || resourceId == R.layout.grid_card_colored_ebuzz) {
            return THEME_TYPE1;
        } else if (resourceId == R.layout.grid_card_small_thumb_color || resourceId == R.layout.grid_card_small_thumb_color_ebuzz) {
            return THEME_TYPE2;
        } else if (resourceId == R.layout.grid_card_white || resourceId == R.layout.grid_card_white_ebuzz) {
            return THEME_TYPE3;
        } else if (resourceId == R.layout.grid_card_small_thumb_white || resourceId == R.layout.grid_card_small_thumb_white_ebuzz) {
            return THEME_TYPE4;
        } else {
            return THEME_TYPE1;
        }
    }

    public void changeLayout(int layout)
    {
        // Asking for the layout already in use does nothing: no ads are reset and nothing is
        // rebound.
        if (resourceId == layout) return;
        this.resourceId = layout;

        // Saved while the old rows, including ad rows, are still in place, so the value is a
        // position in the list that still contains ads.
        saveTopItemPosition();
        // Removes every non-clip row and flags the clips at the saved ad positions, so their next
        // bind requests new ads.
        resetAds();

        int nType = getCurrentThemeType();

        // The colored themes randomize card colors; the small-thumbnail themes use the
        // overlap-image rendering for ads.
        if (nType == THEME_TYPE1) {
            isbackgroundRandomize = true;
            isDVDLayout = false;
        } else if (nType == THEME_TYPE2) {
            isbackgroundRandomize = true;
            isDVDLayout = true;
        } else if (nType == THEME_TYPE3) {
            isbackgroundRandomize = false;
            isDVDLayout = false;
        } else if (nType == THEME_TYPE4) {
            isbackgroundRandomize = false;
            isDVDLayout = true;
        }
        else {
            if (is2g) {
                isDVDLayout = true;
                changeLayoutByType(THEME_TYPE2); //if 2g dvd layout
            }
            else {
                isDVDLayout = false;
                changeLayoutByType(THEME_TYPE1);
            }
        }

        // Adds the banner row back at index 5 after resetAds removed it.
        updateInHouseAd();

        // Reattaching the adapter makes RecyclerView drop its recycled holders, so listing rows
        // are inflated again from the new resourceId. Without it, holders of the old layout could
        // be reused, since all listing rows share view type 0.
        listFragment.recyclerView.setAdapter(this);
        notifyDataSetChanged();

        // Restores the scroll 600 ms later, after the new adapter has laid out. A saved position
        // at or beyond nLen is clamped to the last row.
        if (topItemPosition > 0 && nLen > 0)
        {
            Log.d(TAG, "topItemPostion found: " + topItemPosition + " len: " + nLen);
            if (topItemPosition >= nLen) topItemPosition = nLen-1;
            final int nPosition = topItemPosition;
            // Posted to the main looper, whichever thread called changeLayout, and delayed by 600
            // ms as the existing comment above explains.
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "repositioning: "+nPosition);
                    listFragment.recyclerView.scrollToPosition(nPosition);
                }
            }, 600);

    }
}
    /**
     * Returns the live list itself. Changes made through it reach getItemCount only after a method
     * here reassigns nLen, for example appendItemsOnly.
     */
    public ArrayList<Object> getListData ()
    {
        return mList;
    }

    /**
     * Clamps the position instead of throwing: <= 0 gives the first row and >= size gives the row
     * at nLen - 1; null only when nLen is 0. Example: with 10 rows, 15 returns row 9.
     */
    public Object getClip(int nPosition) {

        if (nLen<=0) return null;

        if (nPosition<=0) {
            return mList.get(0);
        }
        else if (nPosition>=mList.size()) {
            return mList.get(nLen-1);
        } else {
            return mList.get(nPosition);
        }
    }

    /**
     * Adds rows and updates nLen without notifying RecyclerView or touching the empty view; the
     * caller must notify.
     */
    public void appendItemsOnly(ArrayList<Object> objects) {
        mList.addAll(objects);
        nLen = mList.size();
    }

    /**
     * Converts a position counted with ad rows to one without them, with mAdsList in ascending
     * order. The last recorded ad at or before nPosition, found at index k, means k + 1 ads come
     * first, and they are subtracted. Example: mAdsList [3, 8] and nPosition 10 give 10 - 2 = 8,
     * while nPosition 2 is returned unchanged. The local nLen hides the field.
     */
    public int syncPositionNoAds(int nPosition) {

        final int nLen = mAdsList.size()-1;
        Integer nPos = 0;
        for (int nIndex = nLen;nIndex>=0;nIndex--)
        {
            nPos = mAdsList.get(nIndex);
            if (nPos <= nPosition) {
                nPosition-=(nIndex + 1);
                break;
            }
        }
        return nPosition;
    }

    /**
     * Goes the other way and adds the number of ads recorded at or before nPosition. Example:
     * mAdsList [3, 8] and nPosition 5 give 5 + 1 = 6; an empty mAdsList returns the input.
     */
    public int syncPositionWithAds(int nPosition) {

        final int nLen = mAdsList.size()-1;
        Integer nPos = 0;
        for (int nIndex = nLen;nIndex>=0;nIndex--)
        {
            nPos = mAdsList.get(nIndex);
            if (nPos <= nPosition) {
                nPosition+=(nIndex + 1);
                break;
            }
        }
        return nPosition;
    }


    /**
     * nLen is updated at once, but the notify and the empty-view toggle are posted to the main
     * looper, so the view changes run on the UI thread whoever calls. The notify is skipped while
     * RecyclerView is computing a layout, because notifying then throws.
     */
    private void  updateEmptyView() {
        nLen = mList.size();
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listFragment.recyclerView.isComputingLayout()) notifyDataSetChanged();
                if (nLen == 0) {
                    if (myEmptyView.getVisibility()!=View.VISIBLE) myEmptyView.setVisibility(View.VISIBLE);
                } else {
                    if (myEmptyView.getVisibility()==View.VISIBLE) myEmptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * nLen is first set to the old size so the check below can tell whether the list was empty;
     * updateEmptyView then sets it to the new size. Clearing isRendering lets renderCell start the
     * next page load.
     */
    public  void appendItems(ArrayList<ListingClip> objects) {
        is2g = CoreUtils.is2g(mContext);
        isRendering = false;
        nLen = mList.size();
        mList.addAll(objects);

        // Only the first page gets the banner row, and only once it has more than 6 rows.
        if (nLen == 0) updateInHouseAd();

        updateEmptyView();

    }

    /**
     * Appends each InHouseAd as a separate row, which gets view type 2; a null list is ignored.
     */
    public  void  appendAdItems( ArrayList<InHouseAd> objects) {
        if (objects != null) {
            is2g = CoreUtils.is2g(mContext);
            isRendering = false;
            nLen = mList.size();
            mList.addAll(objects);
            updateEmptyView();
        }
    }

    /**
     * Builds a plain-text ACTION_SEND: clip name as subject, a link built from the SEO key as
     * text, and the I5 image URL as the stream extra.
     */
    private Intent getSharableIntent(int nCode,ListingClip clip,ImageView imgView)
    {

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT,  clip.strName_N + "");
        i.putExtra(Intent.EXTRA_TEXT, MainUIActivity.getLinkFromSeoKey(clip.strSEOKey_U));
        i.putExtra(Intent.EXTRA_STREAM, Uri.parse(clip.strImage_I5));
        i.putExtra("com.facebook.platform.extra.APPLICATION_ID", R.string.app_id);

        return i;


    }





    /**
     * Listing rows inflate the current resourceId. Banner rows and single in-house ads both use
     * InHouseViewHolder with different layouts; any other type leaves viewHolder null.
     */
    @Override
    public ListingHolderBase onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        ListingHolderBase viewHolder = null;
        if(viewType==viewTypeListing) {
            v  = LayoutInflater.from(viewGroup.getContext()).inflate(resourceId, viewGroup, false);
            viewHolder = new ListViewHolder(v,this.listFragment);
        } else if(viewType==viewTypePager) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewpager_layout, viewGroup, false);
            viewHolder = new InHouseViewHolder(v,this.listFragment);
        } else if (viewType == viewTypeAd) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_ad, viewGroup, false);
            viewHolder = new InHouseViewHolder(v,this.listFragment);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ListingHolderBase listingHolderBase, final int position) {

        if(listingHolderBase instanceof ListViewHolder) {
            ListViewHolder holder = (ListViewHolder) listingHolderBase;
            final RecyclerViewHolder recyclerViewHolder =  holder.mViewHolder;

            holder.nPosition = position;
            final View v = holder.myView;

            // Images are sized to the screen width by 0.56 of it, for example 1080 x 604 px.
            float width = MainUIActivity.GLOBAL_CONTEXT.getResources().getDisplayMetrics().widthPixels;
            float height = (float) (width * .56);

            // A null URL hides btnclose if it is visible; it is then shown only in the favorites
            // and history lists.
            recyclerViewHolder.btnRemove = getImageDetail(recyclerViewHolder.btnRemove, v, R.id.btnclose, null);

            if (listFragment.getContentType()== ListFragment.CONTENT_FAVORATE || listFragment.getContentType()== ListFragment.CONTENT_HISTORY )
            {
                if (recyclerViewHolder.btnRemove.getVisibility()==View.GONE) recyclerViewHolder.btnRemove.setVisibility(View.VISIBLE);
            } else {
                if (recyclerViewHolder.btnRemove.getVisibility()==View.VISIBLE) recyclerViewHolder.btnRemove.setVisibility(View.GONE);
            }

            // Listing rows hold either a ColombiaAdClip or a ListingClip, so anything else in this
            // branch fails the cast to ListingClip.
            final Object obj = mList.get(position);

            if (obj instanceof ColombiaAdClip)
            {
                ColombiaAdClip colombiaAdClip = (ColombiaAdClip) obj;
                renderColombia(recyclerViewHolder, v, colombiaAdClip, position, width, height);

                // Ad rows never show the remove button, even in the favorites and history lists.
                if (recyclerViewHolder.btnRemove.getVisibility()==View.VISIBLE) recyclerViewHolder.btnRemove.setVisibility(View.GONE);

            } else {

                final ListingClip listingClip = (ListingClip) obj;
                renderCell(recyclerViewHolder, v, listingClip, position, width, height);

                // Set again on each bind so the listener acts on the clip now in this holder, not
                // on one bound earlier.
                recyclerViewHolder.btnRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeHistoryFav(listingClip, (listFragment.getContentType()== ListFragment.CONTENT_HISTORY) ? "history" : "favorite");
                    }
                });
            }
            holder.setItem(obj);
        } else if(listingHolderBase instanceof InHouseViewHolder ) {

            InHouseViewHolder inHouseViewHolder = (InHouseViewHolder) listingHolderBase;
            RecyclerViewHolder recyclerViewHolder =  inHouseViewHolder.mViewHolder;

            inHouseViewHolder.nPosition = position;

            View v = inHouseViewHolder.myView;
            final Object obj = mList.get(position);

            if(obj instanceof InHouseAd){
                InHouseAd inHouseAd = (InHouseAd) obj;
                inHouseViewHolder.inHouseAd=inHouseAd;

                // A single in-house ad row shows its large image, title and description; the
                // button reads OPEN or INSTALL depending on whether the target app is installed.
                recyclerViewHolder.card_view = getBaseView(recyclerViewHolder.card_view, v, R.id.card_view);
                recyclerViewHolder.imgView = getImageDetail(recyclerViewHolder.imgView, v, R.id.imgView, inHouseViewHolder.inHouseAd.strLargeClip);
                recyclerViewHolder.line1 = getTextDetail(recyclerViewHolder.line1, v, R.id.line1, inHouseViewHolder.inHouseAd.strTitle);
                recyclerViewHolder.line2 = getTextDetail(recyclerViewHolder.line2, v, R.id.line2, inHouseViewHolder.inHouseAd.strDesc);
                recyclerViewHolder.btnExtra = getButtonDetail(recyclerViewHolder.btnExtra, v, R.id.appinstall,(inHouseAd.isAppInstalled)?"OPEN":"INSTALL");
                inHouseViewHolder.setItem(inHouseAd);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(frameLayoutParams.width ,frameLayoutParams.height);
                lp.leftMargin = (int)px - 3;
                // The image is a square whose side is the banner height, for example 352 x 352 px.
                recyclerViewHolder.imgView.setLayoutParams(new RelativeLayout.LayoutParams(frameLayoutParams.height, frameLayoutParams.height));
                Log.i(TAG, "frameLayoutParams.width " + frameLayoutParams.width + " frameLayoutParams.height " + frameLayoutParams.height);
                recyclerViewHolder.card_view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            else {
                // The banner is sized to the frame computed in the constructor, with a left margin
                // of px - 3.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(frameLayoutParams.width, frameLayoutParams.height);
                lp.leftMargin = (int) px - 3;
                // Kept in the adapter field so changeIndicatorDot, called from the listener and
                // from getViewPager, uses this row's ad count.
                arrayListAds = (ArrayList<InHouseAd>) obj;
                inHouseViewHolder.arrAds = arrayListAds;
                recyclerViewHolder.viewPager = getViewPager(recyclerViewHolder.viewPager, v, R.id.view_pager_include, arrayListAds);
                recyclerViewHolder.viewPager.setLayoutParams(lp);

                // The listener of an earlier bind of this row is dropped, so one runs per scroll.
                recyclerViewHolder.viewPager.clearOnPageChangeListeners();
                // onPageScrolled fires many times during a swipe, so the dots are recolored from
                // the current item while the pager moves.
                recyclerViewHolder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        changeIndicatorDot(recyclerViewHolder.viewPager);
                    }
                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // Dots are added only while the container holds at most 2 children, so a rebound
                // row does not get a second set. Each new dot is also kept in dotsGroup, and their
                // sizes are raw pixels.
                LinearLayout dots = (LinearLayout) v.findViewById(R.id.view_pager_dots);
                int count = arrayListAds.size();
                if(dots.getChildCount()<=2) {
                    for (int i = 0; i < count; i++) {
                        ImageView dot = new ImageView(MainUIActivity.GLOBAL_CONTEXT);
                        dot.setBackground(MainUIActivity.GLOBAL_CONTEXT.getResources().getDrawable(R.drawable.background_with_shadow));
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(10, 10);
                        param.setMargins(10, 0, 5, 0);
                        dot.setLayoutParams(param);
                        dots.addView(dot);
                        dotsGroup.add(dot);
                    }
                }

            }
        }

    }

    /**
     * After confirmation, removes the clip through ObjectSerializer: list 0 for favorites and 1
     * for history, with false as the new state. Result code 1 makes the activity reload that list;
     * any other code changes nothing here.
     */
    private void removeHistoryFav(final ListingClip listingClip, final String strType) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Remove from " + strType + "?");
        builder.setMessage("");

        builder.setNegativeButton(
                "Cancel",
                null);


        builder.setPositiveButton(
                "Remove",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        ObjectSerializer.getInstance().updateListing(mContext, (listFragment.getContentType() == ListFragment.CONTENT_FAVORATE) ? 0 : 1, listingClip, false, new ObjectSerializer.ResultListener() {
                            @Override
                            public void onSuccess(int nCode) {
                                if (nCode == 1) {
                                    MainUIActivity.GLOBAL_CONTEXT.updateData(listFragment.getContentType());
                                }
                            }
                        });
                    }
                });

        builder.show();

    }

    /**
     * Paints the dot at the pager's current item red and the rest with the shadow background,
     * walking the first arrayListAds.size() entries of dotsGroup. Any exception, such as fewer
     * dots than ads, is caught and printed.
     */
    public void changeIndicatorDot(InfiniteViewPager infiniteViewPager){
        try {
            int nLen = arrayListAds.size();
            if (nLen == 0 || dotsGroup.size() == 0) return;
            int index = infiniteViewPager.getCurrentItem();

            for (int i = 0; i < nLen; i++) {
                ImageView currentDot = dotsGroup.get(i);
                if (i == index)
                    currentDot.setBackground(MainUIActivity.GLOBAL_CONTEXT.getResources().getDrawable(R.drawable.bg_red_circular));
                else
                    currentDot.setBackground(MainUIActivity.GLOBAL_CONTEXT.getResources().getDrawable(R.drawable.background_with_shadow));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void renderColombia(RecyclerViewHolder recyclerViewHolder, View v, ColombiaAdClip colombiaAdClip, int position, float width, float height)
    {
        Item item = colombiaAdClip.item;

        // Only app-install ads show the call-to-action button below.
        boolean isAppInstall = item.getItemType() == ColombiaAdManager.ITEM_TYPE.APP;
        String desc = item.getBodyText();
        String brandName = "<b> Ad</b> " + item.getBrandText();


        // When there is no body text, the bold Ad and brand label moves to line2 and line3 is
        // emptied; getTextDetail keeps line3's space rather than hiding it.
        if (desc.isEmpty()) {
            desc = brandName;
            brandName = null;
        }


        // Sets and commits the item on the native ad view and shows it; renderCell passes null to
        // hide it when the holder is reused for a clip.
        recyclerViewHolder.colombiaNativeAdView = getColombiaAdView(recyclerViewHolder.colombiaNativeAdView, v, R.id.adview_base, recyclerViewHolder, item);
        // Resource 0 hides the bookmark icon and percent 0 hides the progress bar, since ads have
        // neither.
        recyclerViewHolder.imgBookmark = getImageDetail(recyclerViewHolder.imgBookmark, v, R.id.imgbookmark, 0);
        recyclerViewHolder.progressBar = getProgressbar(recyclerViewHolder.progressBar, v, R.id.progress, 0);


        recyclerViewHolder.card_view = getBaseView(recyclerViewHolder.card_view, v, R.id.card_view);

        // Normal layouts show the large image and hide the overlap thumbnail; small-thumbnail
        // layouts show only the overlap image, with the item UID appended as a query so the URL
        // differs per ad.
        if (!isDVDLayout) {
            recyclerViewHolder.imgView = getImageDetail(recyclerViewHolder.imgView, v, R.id.imgView, item.getImageUrl());
            recyclerViewHolder.overlapImage = getImageDetail(recyclerViewHolder.overlapImage, v, R.id.overlapImage, null);
            if (recyclerViewHolder.overlapImage!=null && recyclerViewHolder.overlapImage.getVisibility()==View.VISIBLE) {
                recyclerViewHolder.overlapImage.setVisibility(View.GONE);
            }
        } else {
            recyclerViewHolder.overlapImage = getImageDetail(recyclerViewHolder.overlapImage, v, R.id.overlapImage, item.getImageUrl()+"?"+item.getUID());
            if (recyclerViewHolder.overlapImage!=null && recyclerViewHolder.overlapImage.getVisibility()==View.GONE) {
                recyclerViewHolder.overlapImage.setVisibility(View.VISIBLE);
            }

        }



        recyclerViewHolder.line1 = getTextDetail(recyclerViewHolder.line1, v, R.id.line1, item.getTitle());
        recyclerViewHolder.line2 = getTextDetail(recyclerViewHolder.line2, v, R.id.line2, desc);
        recyclerViewHolder.line3 = getTextDetail(recyclerViewHolder.line3, v, R.id.line3, brandName);
        if(item.getStarRating() != null)
            recyclerViewHolder.rate_txt =  getTextDetail(recyclerViewHolder.rate_txt, v, R.id.rate_txt, "" + item.getStarRating().floatValue());
        // The first call, with null, only looks the view up (hiding it if visible); when the view
        // exists it is loaded with the SDK badge image and shown.
        recyclerViewHolder.btn_icon = getImageDetail(recyclerViewHolder.btn_icon, v, R.id.btn_icon, null);
        if (recyclerViewHolder.btn_icon != null) {
            recyclerViewHolder.btn_icon = getImageDetail(recyclerViewHolder.btn_icon, v, R.id.btn_icon, "http://static.clmbtech.com/android/sdk/colombia.png");
            if (recyclerViewHolder.btn_icon.getVisibility()==View.GONE) recyclerViewHolder.btn_icon.setVisibility(View.VISIBLE);
        }
        //for play button and share settings
        recyclerViewHolder.btn_play = getImageDetail(recyclerViewHolder.btn_play, v, R.id.btn_play, null);
        // Ads never show the play button or the share menu.
        if (recyclerViewHolder.btn_play != null) {
            if (recyclerViewHolder.btn_play.getVisibility()!=View.GONE) recyclerViewHolder.btn_play.setVisibility(View.GONE);
        }

        recyclerViewHolder.share_settings = getImageDetail(recyclerViewHolder.share_settings, v, R.id.share_settings, null);
        if (recyclerViewHolder.share_settings != null) {
            if (recyclerViewHolder.share_settings.getVisibility()!=View.GONE) recyclerViewHolder.share_settings.setVisibility(View.GONE);
        }

        // The impression is recorded on every bind, to go with enableRecordManualImpression(true)
        // in addColombiaAd; SDK errors are ignored.
        try {
            Colombia.recordImpression(colombiaAdClip.itemResponse, v);
        } catch (ColombiaException e) { }


        if (recyclerViewHolder.imgView != null)
            recyclerViewHolder.imgView.setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) height));

        // The first lookup passes null and so hides the button; for app ads it is set again with
        // the CTA text and shown.
        recyclerViewHolder.btnExtra = getButtonDetail(recyclerViewHolder.btnExtra, v, R.id.appinstall_action, null);

        if (recyclerViewHolder.btnExtra!=null) {
            if (isAppInstall) {
                recyclerViewHolder.btnExtra = getButtonDetail(recyclerViewHolder.btnExtra, v, R.id.appinstall_action, item.getCtaText());
                if (recyclerViewHolder.btnExtra.getVisibility()==View.GONE) recyclerViewHolder.btnExtra.setVisibility(View.VISIBLE);
                recyclerViewHolder.btnExtra.setClickable(false);
            } else {
                if (recyclerViewHolder.btnExtra.getVisibility()==View.VISIBLE) recyclerViewHolder.btnExtra.setVisibility(View.GONE);
            }
        }

        recyclerViewHolder.btnExtra.setClickable(false);
        // In normal layouts the ad view's height is the image height plus the overlay bar height
        // from R.dimen.overlay_image_h, for example 604 px plus that bar; small-thumbnail layouts
        // use the bar height alone.
        if (recyclerViewHolder.colombiaNativeAdView != null) {
            float complete_ad_image_height = (recyclerViewHolder.imgView != null) ? height + MainUIActivity.GLOBAL_CONTEXT.getResources().getDimension(R.dimen.overlay_image_h) : MainUIActivity.GLOBAL_CONTEXT.getResources().getDimension(R.dimen.overlay_image_h);
            if (!isDVDLayout)
                recyclerViewHolder.colombiaNativeAdView.setLayoutParams(new FrameLayout.LayoutParams((int) width, (int) complete_ad_image_height));
            else
                recyclerViewHolder.colombiaNativeAdView.setLayoutParams(new FrameLayout.LayoutParams((int) width, (int) MainUIActivity.GLOBAL_CONTEXT.getResources().getDimension(R.dimen.overlay_image_h)));
        }

        // Ads take a color from the ad palette, where repeats are allowed; clip cards use the
        // non-repeating pick.
        if (isbackgroundRandomize)
            recyclerViewHolder.card_view.setCardBackgroundColor(getColor(true));
        else
            recyclerViewHolder.card_view.setCardBackgroundColor(MainUIActivity.GLOBAL_CONTEXT.getResources().getColor(R.color.card_bg));
    }

    private void renderCell(final RecyclerViewHolder recyclerViewHolder, View v, final ListingClip listingClip, final int position, float width, float height) {

        // A flagged clip requests one ad on this bind, and the flag is cleared at once so
        // rebinding does not request again; resetAds sets it back on a layout change. The ad is
        // inserted at this position, ahead of the clip. Small-thumbnail layouts use the key from
        // getColombiaKey(false), the others the key from getColombiaKey(true).
        if (listingClip.isAdInitiator) {
            if (isDVDLayout)
                addColombiaAd(position, true, CoreUtils.getColombiaKey(mContext, false));
            else
                addColombiaAd(position, false, CoreUtils.getColombiaKey(mContext, true));
            listingClip.isAdInitiator = false;
        }

        recyclerViewHolder.homeScreen_rl = getViewDetail(recyclerViewHolder.homeScreen_rl, v, R.id.home_screen_rl);
        recyclerViewHolder.layoutBottom = getViewDetail(recyclerViewHolder.layoutBottom, v, R.id.layoutBottom);

        // The carousel is bound only in the white themes and only for clips with a sub-list. Row 0
        // is given 0.33 of the width plus 20 dp, for example 356 + 60 = 416 px at 1080 px and
        // density 3, and this new height is also used for the image below.
        if (listingClip.arrList!=null && !isbackgroundRandomize) {
            recyclerViewHolder.carouselView = getViewPager(recyclerViewHolder.carouselView, v, R.id.pager, listingClip.arrList);
            if (position == 0) {
                float scale = MainUIActivity.GLOBAL_CONTEXT.getResources().getDisplayMetrics().density;
                height = (float) (width * .33) + (20 * scale);
                recyclerViewHolder.carouselView.setLayoutParams(new LinearLayout.LayoutParams((int) (width), (int) height));
            }
        }

        // A null item hides the native ad view when the holder last showed an ad.
        recyclerViewHolder.colombiaNativeAdView = getColombiaAdView(recyclerViewHolder.colombiaNativeAdView, v, R.id.adview_base, recyclerViewHolder, null);


        // The watched percentage is computed once and kept on the clip as nPosition / (nDuration *
        // 10); for example nPosition 120000 with nDuration 600 gives 20. Percent 0 hides the bar.
        if (listingClip.nPosition > 0 && listingClip.nPositionPercent == 0)
            listingClip.nPositionPercent = (int) (listingClip.nPosition / (listingClip.nDuration * 10));

        recyclerViewHolder.progressBar = getProgressbar(recyclerViewHolder.progressBar, v, R.id.progress, listingClip.nPositionPercent);

        Log.i(TAG, "listingClip.isFavorated " + listingClip.isFavorated);

        // The icon follows isFavorated. A tap asks ObjectSerializer to store the opposite state in
        // list 0; on code 1 the favorites list is refreshed and the icon is redrawn on the main
        // looper from the clip's flag at that moment.
        recyclerViewHolder.imgBookmark = getImageDetail(recyclerViewHolder.imgBookmark, v, R.id.imgbookmark, (listingClip.isFavorated) ? R.drawable.ic_favorite : R.drawable.ic_unfavorite);
        final ImageView imgBookmark = recyclerViewHolder.imgBookmark;

        recyclerViewHolder.imgBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectSerializer.getInstance().updateListing(mContext, 0, listingClip, !listingClip.isFavorated, new ObjectSerializer.ResultListener() {
                    @Override
                    public void onSuccess(int nCode) {
                        if (nCode == 1) {
                            MainUIActivity.GLOBAL_CONTEXT.updateData(ListFragment.CONTENT_FAVORATE);
                            new Handler(mContext.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    imgBookmark.setImageResource(listingClip.isFavorated ? R.drawable.ic_favorite : R.drawable.ic_unfavorite);
                                }
                            });
                        }
                    }
                });
            }
        });

        recyclerViewHolder.card_view = getBaseView(recyclerViewHolder.card_view, v, R.id.card_view);


        // Clips never show the install button, so a holder reused from an ad row loses it.
        recyclerViewHolder.btnExtra = getButtonDetail(recyclerViewHolder.btnExtra, v, R.id.appinstall_action, null);

        if (recyclerViewHolder.btnExtra!=null && recyclerViewHolder.btnExtra.getVisibility()==View.VISIBLE) {
            recyclerViewHolder.btnExtra.setVisibility(View.GONE);
        }


        // The parental-rating icon comes from getPGResource with the current icon theme; -1 clears
        // the drawable but leaves the visibility as it was.
        recyclerViewHolder.btn_icon = getImageDetail(recyclerViewHolder.btn_icon, v, R.id.btn_icon, null);
        if (recyclerViewHolder.btn_icon != null) {
                int pg = listingClip.getPGResource(mContext,icon_theme);
                Log.i(TAG, "pg " + pg + " :: " + recyclerViewHolder.btn_icon.isShown());
                if (pg != -1)
                {
                    recyclerViewHolder.btn_icon.setImageResource(pg);
                    if (recyclerViewHolder.btn_icon.getVisibility()==View.GONE) recyclerViewHolder.btn_icon.setVisibility(View.VISIBLE);
                }

                else
                    recyclerViewHolder.btn_icon.setImageDrawable(null);
        }

        //This is for share settings menu
        recyclerViewHolder.share_settings = getImageDetail(recyclerViewHolder.share_settings, v, R.id.share_settings, null);
        // The share menu is hidden on every clip card.
        recyclerViewHolder.share_settings.setVisibility(View.GONE);

        recyclerViewHolder.line1 = getTextDetail(recyclerViewHolder.line1, v, R.id.line1, listingClip.strName_N);
        recyclerViewHolder.line2 = getTextDetail(recyclerViewHolder.line2, v, R.id.line2, listingClip.strLName_LN + "   " + listingClip.strDuration + "   " + listingClip.strReleaseYr);
        recyclerViewHolder.line3 = getTextDetail(recyclerViewHolder.line3, v, R.id.line3, listingClip.strGName_GN);
        recyclerViewHolder.rate_txt = getTextDetail(recyclerViewHolder.rate_txt, v, R.id.rate_txt, "" + listingClip.fVideoRating_RT);

        // True only before the holder has cached imgView, so the dark overlay (black at alpha 70,
        // with ADD tint mode on API 21 and up) is applied once per holder.
        boolean bFirstTime = recyclerViewHolder.imgView == null;

        // The low-resolution I5 image is used on 2G connections.
        recyclerViewHolder.imgView = getImageDetail(recyclerViewHolder.imgView, v, R.id.imgView, !is2g ? listingClip.strImage_I5 : listingClip.strImage_I5_low);

        if (bFirstTime && recyclerViewHolder.imgView != null) {
            recyclerViewHolder.imgView.setColorFilter(Color.argb(70, 0, 0, 0));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                recyclerViewHolder.imgView.setImageTintMode(PorterDuff.Mode.ADD);

        }

        // Uses the height computed above, which is the carousel height for row 0 in the white
        // themes.
        if (recyclerViewHolder.imgView != null)
            recyclerViewHolder.imgView.setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) height));


        // The small DVD image is used by default; the EBUZZ variant uses the I2 image and hides
        // line3. The low versions are used on 2G.
        String strURL = !is2g ? listingClip.strImageDvdSmall : listingClip.strImageDvdSmall_low;
        if (isEBUZZ) {
            strURL = !is2g ? listingClip.strImage_I2 : listingClip.strImage_I2_low;
            recyclerViewHolder.line3.setVisibility(View.GONE);
        }
        recyclerViewHolder.overlapImage = getImageDetail(recyclerViewHolder.overlapImage, v, R.id.overlapImage, strURL);

        if (listingClip.strVideoType_VT.equalsIgnoreCase("movie") && (listingClip.strVideoType_VT.equalsIgnoreCase("trailer"))) {
            recyclerViewHolder.overlapImage.setVisibility(View.GONE);
        }

        final ImageView shareSetting = recyclerViewHolder.share_settings;
        PopupMenu popup = new PopupMenu(MainUIActivity.GLOBAL_CONTEXT, shareSetting);
        popup.getMenuInflater().inflate(R.menu.card_setting_menu, popup.getMenu());


        final ImageView img = (recyclerViewHolder.imgView != null) ? recyclerViewHolder.imgView : recyclerViewHolder.overlapImage;
        final ListingClip clip = listingClip;

        // Clips always show the play button.
        recyclerViewHolder.btn_play = getImageDetail(recyclerViewHolder.btn_play, v, R.id.btn_play, null);
        if (recyclerViewHolder.btn_play != null) {
            if (recyclerViewHolder.btn_play.getVisibility()!=View.VISIBLE) recyclerViewHolder.btn_play.setVisibility(View.VISIBLE);
        }
        try {

            if (recyclerViewHolder.btn_play != null) {
                recyclerViewHolder.btn_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Clips with nParental_PG above 1 need the user to confirm an 18+ dialog
                        // before playVideo runs; all others play at once.
                        if (clip.nParental_PG > 1) {

                            new AlertDialog.Builder(mContext)
                                    .setTitle("Mature Content Warning!")
                                    .setMessage("By playing this content, you are confirming that you are at least 18 years of age.")
                                    .setPositiveButton("Play", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            playVideo(clip);
                                        }

                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                        } else {
                            playVideo(clip);
                        }
                    }
                });
            }
        } catch (Exception e) { e.printStackTrace(); }

        // Colored themes pick a non-repeating random color; white themes use R.color.card_bg.
        if (isbackgroundRandomize) {
            recyclerViewHolder.card_view.setCardBackgroundColor(getColor(false));
        } else {
            recyclerViewHolder.card_view.setCardBackgroundColor(MainUIActivity.GLOBAL_CONTEXT.getResources().getColor(R.color.card_bg));
        }
        // When a row within the last 10 is bound and more data exists, one load starts, and
        // isRendering blocks further loads until the next append. Example: with 40 rows, binding
        // row 30 triggers it.
        if (!listFragment.allDataLoaded && !isRendering && position >= (getItemCount() - 10)) {
            isRendering = true;
            listFragment.loadData();

        }


        // Pull-to-refresh is enabled only while a row in positions 0 to 4 is being bound, and
        // disabled on any later row.
        if (position < 5) {
            if (!listFragment.mSwipeRefreshLayout.isEnabled())
                listFragment.mSwipeRefreshLayout.setEnabled(true);
        } else {
            if (listFragment.mSwipeRefreshLayout.isEnabled())
                listFragment.mSwipeRefreshLayout.setEnabled(false);
        }

    }

    /**
     * Indices of the last two card colors picked. Both start at 0, so index 0 cannot be the first
     * pick.
     */
    private int nPreviousRand;
    private int nSecPreviousRand;
    /**
     * Ad colors are uniformly random and may repeat. Card colors are drawn again until the index
     * differs from both earlier picks, so no color appears twice within three consecutive cards.
     * This needs at least three colors, or the loop cannot end.
     */
    private Integer getColor(boolean isAdDVD) {

        int nSize;
        int index;

        if (isAdDVD) {
            nSize= arrColorsAds.size();
            index = new Random().nextInt(nSize);
            return arrColorsAds.get(index);
        }

        // avoid repeating either of the two previously picked colors
        nSize= arrColors.size();
        do {
            index = new Random().nextInt(nSize);
        } while (nPreviousRand == index || nSecPreviousRand == index);
        nSecPreviousRand = nPreviousRand;
        nPreviousRand = index;

        return arrColors.get(index);
    }


    /**
     * Plays by video id from the start, with no status callback.
     */
    private void playVideo(String vid) {
        SyleRixPlayers.getInstance().play(mContext,vid,0L,null);
    }

    /**
     * Resumes from the clip's saved nPosition. Each player status is written to the history list
     * (id 1), and code 1 refreshes the history tab.
     */
    private void playVideo(final ListingClip listingClip)
    {
        SyleRixPlayers.getInstance().play(MainUIActivity.GLOBAL_CONTEXT, listingClip.strVID_I, listingClip.nPosition, null, new IBoxPlayerStatus() {
            @Override
            public void videoStatus(VPlayerStatus vPlayerStatus) {
                ObjectSerializer.getInstance().updateListing(MainUIActivity.GLOBAL_CONTEXT, 1, listingClip, vPlayerStatus, new ObjectSerializer.ResultListener() {
                    @Override
                    public void onSuccess(int nCode) {
                        if (nCode == 1) {
                            MainUIActivity.GLOBAL_CONTEXT.updateData(ListFragment.CONTENT_HISTORY);
                        }

                    }
                });
            }
        });

    }

    /**
     * Tries Facebook Lite first, then the main Facebook app, testing each package with
     * getPackageInfo, where NameNotFoundException means it is not installed. If neither is
     * installed a toast is shown; otherwise the chooser is limited to that package.
     */
    private void shareFB(ListingClip clip, ImageView img) {
        Intent shareIntent = getSharableIntent(9987, clip, img);
        PackageManager pm = MainUIActivity.GLOBAL_CONTEXT.getPackageManager();
        boolean isFound = false;
        try {
            pm.getPackageInfo("com.facebook.lite", PackageManager.GET_META_DATA);
            shareIntent.setPackage("com.facebook.lite");
            isFound = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (!isFound) {
            try {
                pm.getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
                shareIntent.setPackage("com.facebook.katana");
                isFound = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        if (!isFound)
            Toast.makeText(mContext, "Facebook not Installed.", Toast.LENGTH_SHORT).show();
        else
            MainUIActivity.GLOBAL_CONTEXT.startActivity(Intent.createChooser(shareIntent, "Share with"));
    }

    /**
     * Limits the share chooser to the Twitter app when getPackageInfo finds it; otherwise a toast
     * is shown.
     */
    private void shareTwitter(ListingClip clip, ImageView img) {
        Intent shareIntent = getSharableIntent(9988, clip, img);
        PackageManager packageManager = MainUIActivity.GLOBAL_CONTEXT.getPackageManager();
        try {
            packageManager.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
            shareIntent.setPackage("com.twitter.android");
            MainUIActivity.GLOBAL_CONTEXT.startActivity(Intent.createChooser(shareIntent, "Share with"));
        } catch (
                PackageManager.NameNotFoundException e) {
            Toast.makeText(mContext, "Twitter not Installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Limits the share chooser to WhatsApp when getPackageInfo finds it; otherwise a toast is
     * shown.
     */
    private void shareWhatsApp(ListingClip clip, ImageView img) {
        Intent shareIntent = getSharableIntent(9989, clip, img);
        PackageManager packageManager = MainUIActivity.GLOBAL_CONTEXT.getPackageManager();
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            shareIntent.setPackage("com.whatsapp");
            MainUIActivity.GLOBAL_CONTEXT.startActivity(Intent.createChooser(shareIntent, "Share with"));
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(mContext, "WhatsApp not Installed.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Animates a row only the first time a higher position appears: it slides up 100 px and fades
     * in over 300 ms, delayed by 20 ms per position when delayEnterAnimation is set, so position 5
     * waits 100 ms. The first animation to finish sets animationsLocked, which stops all later
     * ones until setAnimationsLocked(false).
     */
    private void runEnterAnimation(View view, int position) {
        if (animationsLocked) return;

        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.setTranslationY(100);
            view.setAlpha(0.f);
            view.animate()
                    .translationY(0).alpha(1.f)
                    .setStartDelay(delayEnterAnimation ? 20 * (position) : 0)
                    .setInterpolator(new DecelerateInterpolator(2.f))
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animationsLocked = true;
                        }
                    })
                    .start();
        }
    }

    public void setAnimationsLocked(boolean animationsLocked) {
        this.animationsLocked = animationsLocked;
    }

    public void setDelayEnterAnimation(boolean delayEnterAnimation) {
        this.delayEnterAnimation = delayEnterAnimation;
    }

    /**
     * Empties the rows and recorded ad positions and lets the carousel be set up again through
     * isReload; the notify is posted to the main looper. Pending removals and inHouseAdArrayList
     * are kept.
     */
    public void clear() {
        mList.clear();
        mAdsList.clear();
        nLen = 0;
        isReload = true;
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Clips and Colombia ads share the listing type, an ArrayList row is a banner, an InHouseAd is
     * a single ad row, and anything else gives -1.
     */
    @Override
    public int getItemViewType(int position)
    {
        if( mList.get(position) instanceof ListingClip || mList.get(position) instanceof ColombiaAdClip) {
            return viewTypeListing;
        } else if (mList.get(position) instanceof ArrayList) {
            return viewTypePager;
        }  else if (mList.get(position) instanceof InHouseAd){
            return viewTypeAd;
        }

        return -1;
    }

    /**
     * The id is the position, so a row's id changes whenever rows are inserted or removed in front
     * of it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reports nLen, so rows added to mList but not yet counted stay invisible until nLen is
     * updated.
     */
    @Override
    public int getItemCount() {
        return nLen;
    }

    /**
     * Like the other get*Detail helpers, looks the view up with findViewById only when the holder
     * field is still null, and later binds reuse the cached view.
     */
    private RelativeLayout getViewDetail(RelativeLayout iv, View v, int resId) {
        return  (iv == null) ? (RelativeLayout)v.findViewById(resId) : iv;
    }

    /**
     * Null or empty text hides the button, but non-empty text does not show it again, so callers
     * set visibility when showing it. Text containing a closing tag is parsed as HTML.
     */
    private Button getButtonDetail(Button tv, View v, int resId, String text) {
        if (tv == null) {
            tv = (Button) v.findViewById(resId);
            if (tv == null) return null;
        }

        if (tv != null) {
            if (text == null || text.isEmpty()) {
                tv.setVisibility(View.GONE);
            } else {
                if (text.contains("</")) {
                    tv.setText(Html.fromHtml(text));
                } else {
                    tv.setText(text);
                }
            }
        }
        return tv;
    }


    private CardView getBaseView(CardView tv, View v, int resId) {
        return  (tv == null) ? (CardView) v.findViewById(resId) : tv;
    }


    /**
     * Empty text hides the view, except line3, which keeps its space and gets empty text.
     * Non-empty text shows the view and is parsed as HTML when it contains a closing tag, such as
     * the bold Ad label from renderColombia.
     */
    private TextView getTextDetail(TextView tv, View v, int resId, String text) {
        if (tv == null) {
            tv = (TextView) v.findViewById(resId);
        }

        if (tv != null) {

            if (text == null || text.isEmpty()) {
                if (tv.getVisibility() != View.GONE) {
                    if (resId == R.id.line3) {
                        tv.setText("");
                    } else
                        tv.setVisibility(View.GONE);
                }
            } else {
                if (tv.getVisibility() != View.VISIBLE) tv.setVisibility(View.VISIBLE);
                if (text.contains("</")) {
                    tv.setText(Html.fromHtml(text));
                } else {
                    tv.setText(text);
                }
            }
        }
        return tv;
    }


    /**
     * The maximum is set to 100 on the first lookup, so percent is read on a 0 to 100 scale; 0
     * hides the bar.
     */
    private ProgressBar getProgressbar(ProgressBar tv, View v, int resId, int percent) {
        if (tv == null) {
            tv = (ProgressBar) v.findViewById(resId);

            if (tv != null) tv.setMax(100);
        }

        if (tv != null) {
            if (percent == 0) {
                if (tv.getVisibility() != View.GONE) tv.setVisibility(View.GONE);

            } else {
                if (tv.getVisibility() != View.VISIBLE) tv.setVisibility(View.VISIBLE);

                tv.setProgress(percent);
            }
        }
        return tv;
    }

    /**
     * A non-null item is set and committed on the view, which is then shown; a null item hides the
     * view.
     */
    private ColombiaNativeProductAdView getColombiaAdView(ColombiaNativeProductAdView tv, View v, int resId, RecyclerViewHolder recyclerViewHolder, Item item) {
        if (tv == null) {
            tv = (ColombiaNativeProductAdView) v.findViewById(resId);
        }

        if (tv != null) {
            if (item != null) {
                tv.setItem(item);
                tv.commit();
                if (tv.getVisibility()==View.GONE) tv.setVisibility(View.VISIBLE);
            } else {
                if (tv.getVisibility()==View.VISIBLE) tv.setVisibility(View.GONE);
            }
        }
        return tv;

    }

    /**
     * Builds the pager adapter once per view and keeps it, wrapped in InfinitePagerAdapter, in the
     * view's tag. Later binds reuse it, so the pages stay those of the first list bound to that
     * view. Each bind reattaches it, jumps to a random page in [0, size) and updates the dots; an
     * empty list makes nextInt throw.
     */
    private InfiniteViewPager getViewPager(InfiniteViewPager vp, View v, int resId, final ArrayList<InHouseAd> arr) {
        if (vp == null) {
            vp = (InfiniteViewPager) v.findViewById(resId);
        }

        if (vp == null) return null;

        if (arr != null) {
            if (vp.getTag() == null) {

                PagerAdapter pa = new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return arr.size();
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }


                    // Each page inflates grid_card_ad with the image at banner size. A tap opens
                    // the ad's package unless a detail screen is running or the fragment is
                    // loading data.
                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {

                        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.grid_card_ad,null);

                        final InHouseAd inHouseAd = arr.get(position);
                        ImageView imgView =null;
                        imgView = getImageDetail(imgView, view, R.id.imgView, inHouseAd.strClip);
                        imgView.setLayoutParams(frameLayoutParams);
                        container.addView(view);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!MainUIActivity.IS_DETAIL_RUNNING && !listFragment.isDataLoading && inHouseAd!=null){
                                CoreUtils.openApp(MainUIActivity.GLOBAL_CONTEXT, inHouseAd.strPackage);}
                            }
                        });
                        return view;
                    }

                        // Removes the page view that instantiateItem returned; isViewFromObject
                        // matches pages by identity.
                        @Override
                        public void destroyItem (ViewGroup container,int position, Object object){
                            container.removeView((View) object);
                        }

                    };

                    vp.setTag(new InfinitePagerAdapter(pa));

                }
                vp.setAdapter((InfinitePagerAdapter) vp.getTag());
                vp.setCurrentItem(new Random().nextInt(arr.size()));
                changeIndicatorDot(vp);
            }

            return vp;
        }

    /**
     * Sets up the carousel only while isReload is true and then clears it, so once one carousel is
     * set up, later binds only look the view up until clear() runs.
     */
    private CarouselView getViewPager(CarouselView vp, View v, int resId,final ArrayList<ListingClip> arr) {
        if (vp == null) {
            vp = (CarouselView) v.findViewById(resId);
        }

        if (vp == null) return null;

        if (arr != null && isReload) {

            vp.setPageCount(arr.size());

            vp.setImageListener(new ImageListener() {
                @Override
                public void setImageForPosition(int position, ImageView imageView) {

                    // Each page loads the I9 image, or the low version on 2G, at full width by 0.4
                    // of the width plus 20 dp, for example 432 + 60 = 492 px at 1080 px and
                    // density 3, and tags the view with its clip.
                    final ListingClip clip = arr.get(position);

                    String strImage = (!is2g) ? clip.strImage_I9 : clip.strImage_I9_low;

                    imageView.setBackgroundColor(Color.parseColor("#494949"));

                    ImageLoader.getInstance().displayImage(strImage, imageView);

                    imageView.setTag(clip);

                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    float scale = MainUIActivity.GLOBAL_CONTEXT.getResources().getDisplayMetrics().density;
                    float width = MainUIActivity.GLOBAL_CONTEXT.getResources().getDisplayMetrics().widthPixels;
                    float imgHeight = (float) (width * .4) + (20 * scale);
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams((int)(width),(int)(imgHeight)));

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                final ListingClip clip = (ListingClip) v.getTag();
                            } catch (Exception e) {
                                Snackbar.make(v, "Oops! an error occurred.", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            isReload = false;
        }

        return vp;
    }

    /**
     * Resource 0 hides the view and any other id shows it with that drawable; an id missing from
     * the layout returns null.
     */
    private ImageView getImageDetail(ImageView iv, View v, int resId, int res) {
        if (iv == null) {
            View base = v.findViewById(resId);
            if (base == null) return null;
            iv = (ImageView) base;
        }

        if (iv != null) {
            if (res != 0) {
                if (iv.getVisibility() == View.GONE) iv.setVisibility(View.VISIBLE);
                iv.setImageResource(res);
            } else {
                if (iv.getVisibility() == View.VISIBLE) iv.setVisibility(View.GONE);
            }
        }
        return iv;
    }


    /**
     * A null or empty URL hides the view, and an all-digit string is used as a drawable id. Other
     * URLs first show a placeholder (the DVD image for overlapImage, the player image otherwise)
     * and then load through ImageLoader. On success the bitmap is set and an overlap image is made
     * visible; on failure other views show the player image. The text "null" goes to
     * displayImage(null).
     */
    private ImageView getImageDetail(ImageView iv, View v, final int resId, final String strURL) {
        if (iv == null) {
            View base = v.findViewById(resId);
            if (base == null) return null;
            iv = (ImageView) base;
        }

        if (iv != null) {
            final ImageView img = iv;
            if (strURL == null || strURL.isEmpty() ) {
                if (iv != null) {
                    if (iv.getVisibility() == View.VISIBLE) iv.setVisibility(View.GONE);
                }
            }
            else if (img != null && !strURL.equals("") && !strURL.equals("null")) {
                if (strURL.matches("\\d+")) {
                    iv.setImageResource(Integer.parseInt(strURL) );
                }
                else {
                    if (resId == R.id.overlapImage)
                        img.setImageResource(R.drawable.default_dvd_image);
                    else
                        img.setImageResource(R.drawable.default_player_image);


                    ImageLoader.getInstance().displayImage(strURL, iv, displayImageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (resId == R.id.overlapImage && img.getVisibility() == View.VISIBLE) {
                                img.setVisibility(View.VISIBLE);
                            } else {
                                img.setImageResource(R.drawable.default_player_image);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            img.setImageBitmap(loadedImage);
                            if (resId == R.id.overlapImage) {
                                if (img.getVisibility() == View.GONE) img.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }

            } else {

                ImageLoader.getInstance().displayImage(null, img, displayImageOptions);

            }
        }
        return iv;
    }

    /**
     * Works like the ImageView variant, except that an empty URL leaves the view as it is, no
     * placeholder is shown, and an overlap image that fails to load is hidden.
     */
    private NetworkImageView getImageDetail(NetworkImageView iv, View v, int resId, final String strURL) {
        if (iv == null) {
            View base = v.findViewById(resId);
            if (base == null) return null;
            iv = (NetworkImageView) base;
        }

        if (iv != null) {
            final ImageView img = iv;
            if (strURL != null && !strURL.isEmpty()) {
                if (strURL.matches("\\d+")) {
                    iv.setImageResource(Integer.parseInt(strURL) );
                }
                else {

                    ImageLoader.getInstance().displayImage(strURL, iv, displayImageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (resId == R.id.overlapImage) {
                                img.setVisibility(View.GONE);
                            } else {
                                img.setImageResource(R.drawable.default_player_image);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            img.setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            }
        }
        return iv;
    }

    /**
     * Requests one native ad for the slot "s" + position. The first paid item is taken, otherwise
     * the first organic item; an answer with neither fails and inserts nothing. The ad is
     * inserted before the clip that asked for it.
     */
    private void addColombiaAd(final int position, final boolean isAdDVD, Long adId) {

        ColombiaAdRequest.Builder contentBuilder = new ColombiaAdRequest.Builder(admanager);
        // The position serves both as the slot index and in the slot name, for example "s12" for
        // position 12. Requests use gender MALE, manual impression recording (done in
        // renderColombia) and a fixed referer.
        ColombiaAdRequest contentAdRequest = contentBuilder.addRequest(adId, position, "s" + position, new ItemListener() {
            @Override
            public void onItemLoaded(ColombiaAdRequest colombiaAdRequest, ItemResponse itemResponse) {
                Item item = null;

                if (itemResponse.getPaidItems() != null && itemResponse.getPaidItems().size() > 0) {
                    item = itemResponse.getPaidItems().get(0);
                } else if (itemResponse.getOrganicItems() != null && itemResponse.getOrganicItems().size() > 0) {
                    item = itemResponse.getOrganicItems().get(0);
                }

                // The row is added whenever position is at most the list size, whatever item was
                // chosen above. The index is then appended to mAdsList and one insertion is
                // reported, which moves the requesting clip down by one row.
                if (mList.size() >= position) {
                    ColombiaAdClip colombiaAdClip = new ColombiaAdClip();
                    colombiaAdClip.item = item;
                    colombiaAdClip.itemResponse = itemResponse;
                    colombiaAdClip.isAdDVD = isAdDVD;
                    mList.add(position, colombiaAdClip);
                    nLen = mList.size();
                    mAdsList.add(position);
                    notifyItemInserted(position);
                }
            }

            @Override
            public void onItemRequestFailed(ColombiaAdRequest colombiaAdRequest, Exception e) {

            }
        }).addGender(ColombiaAdManager.GENDER.MALE).enableRecordManualImpression(true).addReferer("http://streaming.example").build();


        try {
            // An SDK error is printed, and no ad row is added for this request.
            Colombia.getNativeAds(contentAdRequest);
        } catch (ColombiaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row that is not a ListingClip, then flags the clips at the recorded ad indices
     * of the stripped list; index 0 and indices past the end are skipped. Example: [c0, c1, c2,
     * ad, c3] with mAdsList [3] becomes [c0, c1, c2, c3] with c3 flagged, and its next bind puts a
     * new ad back at 3. mAdsList is then cleared and the manager reset.
     */
    private void resetAds() {
        try {
            Iterator<Object> iter = mList.iterator();

            while (iter.hasNext()) {
                Object obj = iter.next();
                if (!(obj instanceof ListingClip)) iter.remove();
            }
            nLen = mList.size();

            for (int i = 0; i < mAdsList.size(); i++) {
                Integer n = mAdsList.get(i);
                if (n!=0 && n<nLen) ((ListingClip)mList.get(n)).isAdInitiator = true;
            }
            mAdsList.clear();
            admanager.reset();
        } catch (IndexOutOfBoundsException iob) {
            iob.printStackTrace();
        }
    }

    public void setUndoOn(boolean undoOn) {
        this.undoOn = undoOn;
    }

    public boolean isUndoOn() {
        return undoOn;
    }

    /**
     * Marks an item only once; repeated calls for it do nothing. The removal runnable is posted
     * without delay and finds the item again with indexOf, since earlier removals may have shifted
     * its position.
     */
    public void pendingRemoval(int position) {
        final Object item = mList.get(position);
        if (!itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.add(item);
            // this will redraw the row
            notifyItemChanged(position);
            // let's create, store and post a runnable to remove the item
            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    remove(mList.indexOf(item));
                }
            };
            handler.post(pendingRemovalRunnable);
            pendingRunnables.put(item, pendingRemovalRunnable);
        }
    }

    /**
     * Takes the item out of the pending set, then removes its row and reports one removal. An
     * out-of-range position makes mList.get throw before any check.
     */
    public void remove(int position) {
        Object item = mList.get(position);
        if (itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.remove(item);
        }
        if (mList.contains(item)) {
            mList.remove(position);
            nLen = mList.size();
            notifyItemRemoved(position);
        }
    }

    /**
     * True when the item at this position was marked by pendingRemoval and has not been removed
     * yet.
     */
    public boolean isPendingRemoval(int position) {
        Object item = mList.get(position);
        return itemsPendingRemoval.contains(item);
    }
}
