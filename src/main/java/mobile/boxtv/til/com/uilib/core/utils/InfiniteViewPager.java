package mobile.boxtv.til.com.uilib.core.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import mobile.boxtv.til.com.uilib.core.adapters.InfinitePagerAdapter;

/**
 * A ViewPager whose callers use real page indices. With an InfinitePagerAdapter, setCurrentItem
 * goes to that page in a copy far from position 0, so the pages can be swiped both ways, and
 * getCurrentItem gives the real index back.
 */
public class InfiniteViewPager extends ViewPager {

    /**
     * Copies of the real pages that lie before the one setCurrentItem goes to.
     */
    private static final int COPIES_BEFORE = 100;

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        int nRealCount = getRealCount();
        super.setCurrentItem((nRealCount > 0) ? nRealCount * COPIES_BEFORE + item % nRealCount : item);
    }

    @Override
    public int getCurrentItem() {
        int nRealCount = getRealCount();
        return (nRealCount > 0) ? super.getCurrentItem() % nRealCount : super.getCurrentItem();
    }

    /**
     * 0 when the adapter is not an InfinitePagerAdapter or has no pages.
     */
    private int getRealCount() {
        return (getAdapter() instanceof InfinitePagerAdapter) ? ((InfinitePagerAdapter) getAdapter()).getRealCount() : 0;
    }
}
