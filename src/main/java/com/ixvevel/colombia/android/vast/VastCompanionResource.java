package com.ixvevel.colombia.android.vast;

import android.webkit.URLUtil;

import com.ixvevel.colombia.android.commons.cache.ResourceCache;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

/**
 * A companion's resource, shown in a CompanionWebView at the companion's size: an HTML snippet as
 * it is, an iframe address in an iframe, and a static resource (a URL or inline content) as an
 * image. Static URL resources are loaded through the ResourceCache and shown as data URIs.
 */
public class VastCompanionResource implements Serializable {

    public enum Type {
        STATIC_RESOURCE, HTML_RESOURCE, IFRAME_RESOURCE
    }

    public enum CreativeType {
        IMAGE, NONE
    }

    static final Collection<String> VALID_IMAGE_TYPES = Arrays.asList("image/jpeg", "image/png", "image/bmp", "image/gif");
    static final Collection<String> VALID_APPLICATION_TYPES = Arrays.asList("application/x-javascript", "application/javascript");

    String mResource;
    private final Type type;
    private final int width;
    private final int height;

    public VastCompanionResource(String resource, Type type, CreativeType creativeType, int width, int height) {
        this.mResource = resource;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public Type getType() {
        return type;
    }

    public String getResource() {
        return mResource;
    }

    /** Shows the resource in webView, after loading it when it is a static URL. */
    public void initializeWebView(CompanionWebView webView) {
        if (type != Type.STATIC_RESOURCE) {
            String html = type == Type.HTML_RESOURCE ? mResource
                    : "<html><body style=\"margin:0\"><iframe src=\"" + mResource + "\" width=\"" + width
                    + "\" height=\"" + height + "\" frameborder=\"0\" scrolling=\"no\"></iframe></body></html>";
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            return;
        }
        if (URLUtil.isNetworkUrl(mResource)) {
            try {
                ResourceCache.getInstance(webView.getContext()).load(mResource, new CompanionResourceLoadCallback(this, webView));
                return;
            } catch (IOException e) {
                // Without a cache the URL itself is shown.
            }
        }
        displayImageInWebview(webView);
    }

    void displayImageInWebview(CompanionWebView webView) {
        String html = "<html><body style=\"margin:0\"><img src=\"" + mResource + "\" width=\"" + width
                + "\" height=\"" + height + "\"/></body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
