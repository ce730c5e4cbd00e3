/*
 * Replaces the lead-gen web view content with the activity's success message, loaded as UTF-8
 * HTML.
 */
package com.ixvevel.colombia.android.service;

final class ShowSuccessRunnable implements Runnable {
    final LeadGenActivity.LeadGenInterface listener;

    ShowSuccessRunnable(LeadGenActivity.LeadGenInterface leadGenInterface) {
        this.listener = leadGenInterface;
    }

    @Override
    public final void run() {
        this.listener.activity.mWebView.loadData(this.listener.activity.showMessage(this.listener.activity.SUCCESS_MSG), "text/html", "UTF-8");
    }
}
