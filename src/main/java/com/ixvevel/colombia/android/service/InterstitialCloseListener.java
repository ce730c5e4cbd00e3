/*
 * Forwards the interstitial's close button to the activity and closes the ad with USER_CLOSED,
 * which keeps a user close apart from a skip or an automatic close.
 */
package com.ixvevel.colombia.android.service;

import com.ixvevel.colombia.android.commons.USER_ACTION;
import com.ixvevel.colombia.android.internal.views.CloseableLayout;

final class InterstitialCloseListener implements CloseableLayout.OnCloseListener {
    final InterstitialActivity activity;

    InterstitialCloseListener(InterstitialActivity interstitialActivity) {
        this.activity = interstitialActivity;
    }

    @Override // com.ixvevel.colombia.android.internal.views.CloseableLayout.OnCloseListener
    public final void onClose() {
        this.activity.closeAd(USER_ACTION.USER_CLOSED);
    }
}
