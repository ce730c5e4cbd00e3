/*
 * Routes taps on a native product ad view to the shared AdClickManager. It reads the view's
 * nativeAd at tap time rather than when the listener is built.
 */
package com.ixvevel.colombia.android.service;

import android.view.View;

final class ProductAdClickListener implements View.OnClickListener {
	final ColombiaNativeProductAdView adView;

	ProductAdClickListener(ColombiaNativeProductAdView adView) {
		this.adView = adView;
	}

    @Override
    public final void onClick(final View v) {
        AdClickManager.getInstance().handleClick(adView.nativeAd);
    }
}
