package com.ixvevel.colombia.android.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvevel.colombia.android.R;
import com.ixvevel.colombia.android.internal.Utils.StringUtils;

/**
 * Ad container whose child views are assigned through setters and then bound by commit.
 */
public final class ColombiaNativeProductAdView
        extends FrameLayout {

    /** The properties and assets of this native ad. */
    Item nativeAd;
    /**
     * Guards commit so its binding runs at most once per view instance.
     */
    private boolean commitFlag;
    private View headlineView;
    private View imageView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private View advertiserView;
    private View priceView;
    private View offerTextView;
    private View offerPriceView;
    private View attributionTextView;
    private ImageView colombiaView;

    public ColombiaNativeProductAdView(final Context context) {
        super(context);
    }

    public ColombiaNativeProductAdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ColombiaNativeProductAdView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public ColombiaNativeProductAdView(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets the {@link View} corresponding to the headline asset.
     *
     * @param headlineView the view.
     */
    public final void setHeadlineView(final View headlineView) {
        this.headlineView = headlineView;
    }

    /**
     * Sets the {@link View} corresponding to the image asset.
     *
     * @param imageView the view.
     */
    public final void setImageView(final View imageView) {
        this.imageView = imageView;
    }

    /**
     * Sets the {@link View} corresponding to the body asset.
     *
     * @param bodyView the view.
     */
    public final void setBodyView(final View bodyView) {
        this.bodyView = bodyView;
    }

    /**
     * Sets the {@link View} corresponding to the call-to-action asset.
     *
     * @param callToActionView the view.
     */
    public final void setCallToActionView(final View callToActionView) {
        this.callToActionView = callToActionView;
    }

    /**
     * Sets the {@link View} corresponding to the icon asset.
     *
     * @param iconView the view.
     */
    public final void setIconView(final View iconView) {
        this.iconView = iconView;
    }

    /**
     * Sets the {@link View} corresponding to the advertiser asset.
     *
     * @param advertiserView the view.
     */
    public final void setAdvertiserView(final View advertiserView) {
        this.advertiserView = advertiserView;
    }

    /**
     * Sets the {@link View} corresponding to the price asset.
     *
     * @param priceView the view.
     */
    public final void setPriceView(final View priceView) {
        this.priceView = priceView;
    }

    /**
     * Sets the {@link View} corresponding to the attribution asset.
     *
     * @param attributionTextView the view.
     */
    public final void setAttributionTextView(final View attributionTextView) {
        this.attributionTextView = attributionTextView;
    }

    /**
     * Sets the {@link View} corresponding to the Colombia asset.
     *
     * @param colombiaView the view.
     */
    public final void setColombiaView(final ImageView colombiaView) {
        this.colombiaView = colombiaView;
    }

    public final View getOfferPriceView() {
        return offerPriceView;
    }

    public final void setOfferPriceView(final View offerPriceView) {
        this.offerPriceView = offerPriceView;
    }

    public final View getOfferTextView() {
        return offerTextView;
    }

    public final void setOfferTextView(final View offerTextView) {
        this.offerTextView = offerTextView;
    }

    public final View getPriceView() {
        return priceView;
    }

    public final View getHeadlineView() {
        return headlineView;
    }

    public final View getBodyView() {
        return bodyView;
    }

    public final View getCallToActionView() {
        return callToActionView;
    }

    public final View getAdvertiserView() {
        return advertiserView;
    }

    public final View getImageView() {
        return imageView;
    }

    public final View getIconView() {
        return iconView;
    }

    public final View getAttributionTextView() {
        return attributionTextView;
    }

    public final ImageView getColombiaView() {
        return colombiaView;
    }

    public final void setItem(final Item nativeAd) {
        // A null item is ignored, so the previously set item stays in place.
        if (nativeAd != null) {
            this.nativeAd = nativeAd;
        }
    }

    /**
     * Binds the assigned views to the ad once. Setters called after the first successful commit
     * have no effect, so all views and the item must be set before this runs. Synchronized so two
     * threads cannot both pass the flag check and register the view twice.
     */
    public final synchronized void commit() {
        if (!commitFlag) {
            if (getColombiaView() != null) {
                getColombiaView().setBackgroundResource(R.drawable.colombia);
                getColombiaView().setVisibility(VISIBLE);
            }
            // Needs a non-null item from setItem; the CTA view is hidden when there is no CTA text
            // but still gets the click listener below.
            if (StringUtils.isEmpty(nativeAd.getCtaText())) {
                if (getCallToActionView() != null) {
                    getCallToActionView().setVisibility(View.GONE);
                }
            }

            // One listener instance is shared by the whole ad view and the CTA view, so both lead
            // to the same click handling.
            final ProductAdClickListener adRedirectListener = new ProductAdClickListener(this);
            setOnClickListener(adRedirectListener);
            if (getCallToActionView() != null)
                getCallToActionView().setOnClickListener(adRedirectListener);

            // The cast requires the item to be a NativeItem; any other Item type fails here before
            // the flag is set.
            AdClickManager.getInstance().registerView(((NativeItem) nativeAd).getItemResponse(), this);
            // Set only after registration succeeds, so if any earlier step throws, a later commit
            // repeats every step.
            commitFlag = true;
        }
    }
}
