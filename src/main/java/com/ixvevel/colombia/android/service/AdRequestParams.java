package com.ixvevel.colombia.android.service;

/**
 * How the items of a response are to be rendered.
 */
public final class AdRequestParams {
    boolean webViewEnabled = true;

    public AdRequestParams setWebViewEnabled(boolean webViewEnabled) {
        this.webViewEnabled = webViewEnabled;
        return this;
    }
}
