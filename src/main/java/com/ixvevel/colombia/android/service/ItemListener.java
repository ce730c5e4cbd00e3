package com.ixvevel.colombia.android.service;

/**
 * Receives the outcome of one request of a ColombiaAdRequest, on the main thread.
 */
public interface ItemListener {
    void onItemLoaded(ColombiaAdRequest request, ItemResponse response);

    void onItemRequestFailed(ColombiaAdRequest request, Exception e);
}
