/*
 * Receives the result of an icon download for one item. A loaded bitmap is stored as the item's
 * icon, and a failure is only logged at verbose level with the item's image URL.
 */
package com.ixvevel.colombia.android.service;

import android.graphics.Bitmap;

import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.internal.Utils;

final class IconDownloadCallback implements Utils.ImageDownloader.Callback {
    final AdRequestResponse.ItemProcessor request;

    final Item item;

    IconDownloadCallback(AdRequestResponse.ItemProcessor processor, Item item) {
        this.request = processor;
        this.item = item;
    }

    @Override
    public final void onIconLoaded(Bitmap bitmap) {
        ((NativeItem) this.item).setIcon(bitmap);
    }

    @Override
    public final void onIconFailed() {
        Log.verbose("[Colombia]-aos:3.1.1e", "Image downloading failed for url " + this.item.getImageUrl());
    }
}
