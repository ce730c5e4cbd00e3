/*
 * Base for list row holders. The constructor copies the item view, the owning fragment, its
 * recycler view and its adapter into public fields once, so the fragment must have both ready
 * before any holder is built. nPosition stays -1 until a subclass records a position, and callback
 * does nothing here.
 */
package mobile.boxtv.til.com.uilib.core.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import mobile.boxtv.til.com.uilib.fragments.ListFragment;

public class ListingHolderBase extends RecyclerView.ViewHolder {

    public RecyclerViewHolder mViewHolder = null;
    public View myView = null;
    public int nPosition = -1;

    public ListFragment listFragment = null;
    public CustomListingAdapter customListingAdapter = null;
    public RecyclerView recyclerView = null;

    public ListingHolderBase(View itemView, ListFragment listFragment) {
        super(itemView);
        myView = itemView;
        this.listFragment = listFragment;
        this.recyclerView = listFragment.recyclerView;
        customListingAdapter = listFragment.getAdapter();
    }

    public void callback() {

    }

}
