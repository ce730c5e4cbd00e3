/*
 * Holds the paid and organic items parsed from one server answer, along with the request code, ad
 * unit, position and section copied from the request and the batch's ad manager. Each parsed
 * NativeItem gets this response as its owner, so the item can reach the manager and the impression
 * state through it. trackImpression marks the response as impressed and queues its impression URL.
 * trackItemImpression fires the trackers of whichever items it is given.
 */
package com.ixvevel.colombia.android.service;

import com.ixvevel.colombia.android.network.NetworkRequest;
import com.ixvevel.colombia.android.network.RequestManager;
import com.ixvevel.colombia.android.network.UrlTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The items served for one request. Its Colombia form comes from an answer
 * {"imp": impressionUrl, "paid": [item, ...], "organic": [item, ...]} (items: see NativeItem).
 */
public final class ItemResponse {
    private final AdRequestParams params;

    List<Item> paidItems = new ArrayList<Item>();

    List<Item> organicItems = new ArrayList<Item>();

    private String requestCode;

    Long adUnitId;

    int position;

    String sectionId;

    private ColombiaAdManager adManager;

    boolean manualImpression;

    private String impressionUrl;

    boolean impressed;

    public ItemResponse(AdRequestParams params) {
        this.params = params;
    }

    ItemResponse(AdRequestBatch batch, AdRequestResponse request, JSONObject jo) throws JSONException {
        // Starts from an empty AdRequestParams, so the parsed form keeps no caller parameters.
        this(new AdRequestParams());
        requestCode = request.getRequestCode();
        adUnitId = request.adUnitId;
        position = request.position;
        sectionId = request.sectionId;
        adManager = batch.getAdManager();
        manualImpression = batch.recordManualImpression;
        // optString gives an empty string rather than null when "imp" is absent.
        impressionUrl = jo.optString("imp");
        paidItems = items(jo.optJSONArray("paid"));
        organicItems = items(jo.optJSONArray("organic"));
    }

    private List<Item> items(JSONArray ja) throws JSONException {
        List<Item> items = new ArrayList<Item>();
        // A missing array, for which optJSONArray gives null, yields an empty list. An element
        // that is not an object makes getJSONObject throw, which fails the whole response.
        for (int i = 0; ja != null && i < ja.length(); i++) {
            items.add(new NativeItem(ja.getJSONObject(i), this));
        }
        return items;
    }

    /**
     * Replaces any earlier paid items with just this one and points it back to this response. The
     * cast requires a NativeItem.
     */
    public void setPaidItems(Item item) {
        paidItems = new ArrayList<Item>();
        paidItems.add(item);
        ((NativeItem) item).itemResponse = this;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public List<Item> getPaidItems() {
        return paidItems;
    }

    public List<Item> getOrganicItems() {
        return organicItems;
    }

    public boolean isImpressed() {
        return impressed;
    }

    ColombiaAdManager getAdManager() {
        return adManager;
    }

    /**
     * Sends the impression request once; when the server has it, ImpressionRetryListener fires the
     * items' own impression trackers.
     */
    public void trackImpression() {
        // Set before the request is queued, so isImpressed reports true even if the request later
        // fails.
        impressed = true;
        RequestManager.getInstance().enqueue(new NetworkRequest(impressionUrl, 5, 10), new ImpressionRetryListener(this));
    }

    void trackItemImpression(List<Item> items) {
        for (Item item : items) {
            // Each item must be a NativeItem; its whole impression URL list is handed to
            // UrlTracker, with the item's UID in the log message.
            UrlTracker.track(((NativeItem) item).impressionUrls, 5, "Item impression tracked: " + item.getUID());
        }
    }
}
