/*
 * When the layout closes, calls the page's close script function and then finishes the lead-gen
 * activity.
 */
package com.ixvevel.colombia.android.service;

import com.ixvevel.colombia.android.internal.views.CloseableLayout;

final class LeadGenCloseListener implements CloseableLayout.OnCloseListener {
    final LeadGenActivity activity;

    LeadGenCloseListener(LeadGenActivity leadGenActivity) {
        this.activity = leadGenActivity;
    }

    @Override
    public final void onClose() {
        this.activity.mWebView.loadUrl("javascript:onColombiaSDKClose()");
        this.activity.finish();
    }
}
