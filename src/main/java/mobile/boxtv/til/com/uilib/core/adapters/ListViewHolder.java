/*
 * Row holder whose row is either a video clip or a Colombia ad, and which reacts to taps. A tap
 * first records the adapter position. Unless a detail screen is already running or the list
 * fragment is loading, it then fetches the row's object from the adapter. A clip opens the detail
 * pager at that index. A non-app ad with an item URL opens the recommendation screen with that
 * URL.
 */
package mobile.boxtv.til.com.uilib.core.adapters;

import android.content.Intent;
import android.view.View;

import com.ixvevel.colombia.android.service.ColombiaAdManager;

import mobile.sylerix.til.com.datalib.mdo.ColombiaAdClip;
import mobile.sylerix.til.com.datalib.mdo.ListingClip;
import mobile.boxtv.til.com.uilib.DetailPagerActivity;
import mobile.boxtv.til.com.uilib.MainUIActivity;
import mobile.boxtv.til.com.uilib.RecommendationActivity;
import mobile.boxtv.til.com.uilib.fragments.ListFragment;

public class ListViewHolder extends ListingHolderBase {

    /**
     * Set through setItem. The tap handler does not read this field; it fetches the object from
     * the adapter by position.
     */
    public Object mItem = null;

    public ListViewHolder(View itemView, final ListFragment listFragment) {
        super(itemView, listFragment);

        mViewHolder = new RecyclerViewHolder();

        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nPosition = getAdapterPosition();

                if (!MainUIActivity.IS_DETAIL_RUNNING && !listFragment.isDataLoading) {
                    MainUIActivity.GLOBAL_CONTEXT.enableDelayOnView(v);

                    Object object = customListingAdapter.getClip(nPosition);
                    if (object instanceof ListingClip) {
                        ListingClip clip = (ListingClip) object;
                        DetailPagerActivity.loadDetail(MainUIActivity.GLOBAL_CONTEXT, clip, nPosition, null);
                    } else {
                        // Anything that is not a ListingClip is cast to ColombiaAdClip, so the
                        // adapter must hold only these two types.
                        ColombiaAdClip appAdClip = (ColombiaAdClip) object;
                        // Only non-app ads with an item URL open the recommendation page

                        if (appAdClip.item != null && appAdClip.item.getItemType()!= ColombiaAdManager.ITEM_TYPE.APP && appAdClip.item.returnItemUrl()) {
                            String url = appAdClip.item.getAdUrl();
                            if (url != null) {
                                Intent i = new Intent(MainUIActivity.GLOBAL_CONTEXT, RecommendationActivity.class);
                                i.putExtra("adUrl", url);
                                MainUIActivity.GLOBAL_CONTEXT.startActivity(i);
                            }
                        }
                    }
                }
            }
        });


    }

    public void setItem(Object obj) {
        mItem = obj;
    }

}
