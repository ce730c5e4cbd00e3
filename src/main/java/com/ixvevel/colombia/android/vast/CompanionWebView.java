package com.ixvevel.colombia.android.vast;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view a companion ad is drawn in: transparent, without scroll bars.
 */
public class CompanionWebView extends WebView {

    public CompanionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }
}
