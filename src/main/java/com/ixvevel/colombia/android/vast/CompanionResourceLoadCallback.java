/*
 * Turns cached bytes into a base64 JavaScript data URI on the companion resource, then displays
 * that resource in the held web view.
 */
package com.ixvevel.colombia.android.vast;

import android.util.Base64;

import com.ixvevel.colombia.android.commons.cache.ResourceCache;

final class CompanionResourceLoadCallback implements ResourceCache.LoadCallback {

  final VastCompanionResource resource;
  final CompanionWebView container;

  CompanionResourceLoadCallback(VastCompanionResource resource, CompanionWebView container) {
    this.resource = resource;
    this.container = container;
  }

  @Override
  public final void onResourceLoaded(byte[] data) {
    if (data != null) {
      resource.mResource = "data:text/javascript;base64," + Base64.encodeToString(data, Base64.DEFAULT);
    }
    // Display happens even for null data, using the resource's unchanged content.
    resource.displayImageInWebview(container);
  }
}
