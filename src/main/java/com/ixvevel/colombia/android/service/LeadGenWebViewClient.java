/*
 * After each page load finishes, passes the activity's line item id and item id to the page by
 * calling a script function.
 */
package com.ixvevel.colombia.android.service;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LeadGenWebViewClient extends WebViewClient {
    final LeadGenActivity activity;

    LeadGenWebViewClient(LeadGenActivity leadGenActivity) {
        this.activity = leadGenActivity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        this.activity.mWebView.loadUrl("javascript:setColombiaSDKData(" + this.activity.lineItemId + "," + this.activity.itemId + ")");
    }
}
