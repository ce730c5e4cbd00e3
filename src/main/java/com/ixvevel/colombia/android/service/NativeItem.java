package com.ixvevel.colombia.android.service;

import android.graphics.Bitmap;

import com.ixvevel.colombia.android.commons.CommonUtil;
import com.ixvevel.colombia.android.vast.VASTXmlParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Colombia ad, read from {"id", "title", "body", "brand", "image", "icon", "cta", "rating", "type"
 * (CONTENT or APP), "url" (landing page), "rtn" (the app opens the landing page), "clk" (click
 * tracker), "imps" (impression trackers), and for a video ad "vast" (its VAST document) and "autoplay"
 * (true to play as soon as shown), for a lead-gen ad "leadgen" (its form: a URL, or HTML in which
 * {{FROM_ID}} stands for the item id) and "lid" (its line item)}.
 */
public class NativeItem implements Item {
    protected String uid;

    protected String title;

    protected String bodyText = "";

    protected String brandText;

    protected String imageUrl;

    String iconUrl;

    private Bitmap icon;

    protected String ctaText;

    protected Double starRating;

    protected ColombiaAdManager.ITEM_TYPE itemType = ColombiaAdManager.ITEM_TYPE.CONTENT;

    private String itemUrl;

    private boolean returnItemUrl;

    private String clickUrl;

    final List<String> impressionUrls = new ArrayList<String>();

    private volatile boolean clicked;

    transient ItemResponse itemResponse;

    private VASTHelper vastHelper;

    private CommonUtil.AutoPlay playMode = CommonUtil.AutoPlay.OFF;

    private int duration;

    String leadGenSnippet;

    int lineItemId;

    protected NativeItem() {
    }

    NativeItem(JSONObject jo, ItemResponse itemResponse) throws JSONException {
        this.itemResponse = itemResponse;
        uid = jo.optString("id");
        title = jo.optString("title");
        bodyText = jo.optString("body");
        brandText = jo.optString("brand");
        imageUrl = jo.optString("image");
        iconUrl = jo.optString("icon");
        ctaText = jo.optString("cta");
        starRating = jo.has("rating") ? jo.optDouble("rating") : null;
        itemType = ColombiaAdManager.ITEM_TYPE.valueOf(jo.optString("type", "CONTENT"));
        itemUrl = jo.optString("url");
        returnItemUrl = jo.optBoolean("rtn");
        clickUrl = jo.optString("clk");
        JSONArray imps = jo.optJSONArray("imps");
        for (int i = 0; imps != null && i < imps.length(); i++) {
            impressionUrls.add(imps.optString(i));
        }
        if (jo.has("vast")) {
            try {
                vastHelper = new VASTHelper(VASTXmlParser.parse(jo.getString("vast")));
            } catch (Exception e) {
                throw new JSONException("Unreadable VAST of item " + uid + ": " + e);
            }
        }
        leadGenSnippet = jo.has("leadgen") ? jo.getString("leadgen") : null;
        lineItemId = jo.optInt("lid", -1);
        if (jo.optBoolean("autoplay")) {
            playMode = CommonUtil.AutoPlay.ON;
        }
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getBodyText() {
        return bodyText;
    }

    @Override
    public String getBrandText() {
        return brandText;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getCtaText() {
        return ctaText;
    }

    @Override
    public Double getStarRating() {
        return starRating;
    }

    @Override
    public ColombiaAdManager.ITEM_TYPE getItemType() {
        return itemType;
    }

    @Override
    public boolean returnItemUrl() {
        return returnItemUrl;
    }

    @Override
    public String getAdUrl() {
        return itemUrl;
    }

    String getItemUrl() {
        return itemUrl;
    }

    /**
     * The click-tracking URL.
     */
    String getUrl() {
        return clickUrl;
    }

    void markClicked() {
        clicked = true;
    }

    boolean isClicked() {
        return clicked;
    }

    ItemResponse getItemResponse() {
        return itemResponse;
    }

    @Override
    public CommonUtil.AutoPlay getPlayMode() {
        return playMode;
    }

    VASTHelper getVastHelper() {
        return vastHelper;
    }

    /**
     * The length of the item's video in ms, once its player knows it.
     */
    void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    void setDuration(int duration) {
        this.duration = duration;
    }
}
