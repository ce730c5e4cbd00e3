package com.ixvevel.colombia.android.service;

import com.ixvevel.colombia.android.internal.ColombiaConfig;
import com.ixvevel.colombia.android.internal.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One request of a batch: the slot asked for, its listener and, once loaded, the server's answer.
 */
final class AdRequestResponse {
    final Long adUnitId;

    final int position;

    final String sectionId;

    final ItemListener listener;

    private final String requestCode = UUID.randomUUID().toString();

    String body;

    private ColombiaAdRequest adRequest;

    private ItemResponse itemResponse;

    AdRequestResponse(Long adUnitId, int position, String sectionId, ItemListener listener) {
        this.adUnitId = adUnitId;
        this.position = position;
        this.sectionId = sectionId;
        this.listener = listener;
    }

    String getRequestCode() {
        return requestCode;
    }

    /**
     * The loaded answer reaches the listener once its items' images are downloaded; each item's
     * icon is loaded onto it meanwhile. An answer without items is a failed request.
     */
    void dispatch(ColombiaAdRequest adRequest, ItemResponse itemResponse) {
        this.adRequest = adRequest;
        this.itemResponse = itemResponse;
        List<Item> items = new ArrayList<>(itemResponse.getPaidItems());
        items.addAll(itemResponse.getOrganicItems());
        if (items.isEmpty()) {
            listener.onItemRequestFailed(adRequest, new Exception("No ad items for ad unit " + adUnitId));
            return;
        }
        List<String> media = new ArrayList<>();
        for (Item item : items) {
            new ItemProcessor().loadIcon(item);
            if (!Utils.StringUtils.isEmpty(item.getImageUrl())) {
                media.add(item.getImageUrl());
            }
        }
        Utils.MediaDownloader.download(ColombiaConfig.getAppContext(), media, new AdResponseDownloadListener(this));
    }

    void continueDispatching() {
        listener.onItemLoaded(adRequest, itemResponse);
    }

    final class ItemProcessor {
        void loadIcon(Item item) {
            String iconUrl = ((NativeItem) item).iconUrl;
            if (!Utils.StringUtils.isEmpty(iconUrl)) {
                Utils.ImageDownloader.download(ColombiaConfig.getAppContext(), iconUrl, new IconDownloadCallback(this, item));
            }
        }
    }
}
