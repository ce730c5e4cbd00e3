/*
 * Row holder for an in-house ad: a tap passes the bound ad's package to CoreUtils.openApp. The tap
 * is ignored while a detail screen is running, while the list fragment is loading, or before
 * setItem has bound an ad. The adapter position is recorded in every case.
 */
package mobile.boxtv.til.com.uilib.core.adapters;

import android.view.View;

import java.util.ArrayList;

import mobile.sylerix.til.com.core.CoreUtils;
import mobile.sylerix.til.com.datalib.mdo.InHouseAd;
import mobile.boxtv.til.com.uilib.MainUIActivity;
import mobile.boxtv.til.com.uilib.fragments.ListFragment;

public class InHouseViewHolder extends ListingHolderBase {

    public InHouseAd inHouseAd = null;
    public ArrayList <InHouseAd> arrAds = new ArrayList<>();

    public InHouseViewHolder(View itemView, final ListFragment listFragment) {
        super(itemView, listFragment);

        mViewHolder = new RecyclerViewHolder();

        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nPosition = getAdapterPosition();

                if (!MainUIActivity.IS_DETAIL_RUNNING && !listFragment.isDataLoading) {
                    if (inHouseAd == null)
                        return;

                    CoreUtils.openApp(MainUIActivity.GLOBAL_CONTEXT, inHouseAd.strPackage);
                }

            }

        });

    }

    public void setItem(InHouseAd obj) {
        inHouseAd = obj;
    }
}
