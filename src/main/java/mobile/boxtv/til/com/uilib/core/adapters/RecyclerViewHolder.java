/*
 * Plain holder for the views of one list row, with no constructor or logic of its own. Its fields
 * have package access, so only classes in this package can set or read them. The row holders here
 * each create an empty instance.
 */
package mobile.boxtv.til.com.uilib.core.adapters;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synnapps.carouselview.CarouselView;
import com.ixvevel.colombia.android.service.ColombiaNativeProductAdView;

import mobile.boxtv.til.com.uilib.core.utils.InfiniteViewPager;

public class RecyclerViewHolder {
    TextView line1, line2, line3, rate_txt;
    Button btnExtra;
    ImageView share_settings, imgView, btn_icon, btnRemove, btn_play, imgBookmark, overlapImage;
    View adView;
    CardView card_view;
    RelativeLayout btn1;
    InfiniteViewPager viewPager;
    CarouselView carouselView;

    RelativeLayout homeScreen_rl, layoutBottom;
    ProgressBar progressBar;

    ColombiaNativeProductAdView colombiaNativeAdView ;
}
