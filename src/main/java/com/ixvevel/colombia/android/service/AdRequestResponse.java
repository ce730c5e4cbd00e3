package com.ixvevel.colombia.android.service;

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

    AdRequestResponse(Long adUnitId, int position, String sectionId, ItemListener listener) {
        this.adUnitId = adUnitId;
        this.position = position;
        this.sectionId = sectionId;
        this.listener = listener;
    }

    String getRequestCode() {
        return requestCode;
    }
}
