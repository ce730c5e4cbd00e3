package com.ixvevel.colombia.android.service;

/**
 * A batch of native ad requests, made with its Builder and passed to Colombia.getNativeAds.
 */
public final class ColombiaAdRequest extends AdRequestBatch {

    ColombiaAdRequest(ColombiaAdManager adManager) {
        super(adManager);
    }

    public static class Builder {
        private final ColombiaAdRequest request;

        public Builder(ColombiaAdManager adManager) {
            request = new ColombiaAdRequest(adManager);
        }

        public Builder addRequest(Long adUnitId, int position, String sectionId, ItemListener listener) {
            request.adRequests.add(new AdRequestResponse(adUnitId, position, sectionId, listener));
            return this;
        }

        public Builder addGender(ColombiaAdManager.GENDER gender) {
            request.gender = gender;
            return this;
        }

        /**
         * With true, impressions count only for the views passed to Colombia.recordImpression.
         */
        public Builder enableRecordManualImpression(boolean enable) {
            request.recordManualImpression = enable;
            return this;
        }

        public Builder addReferer(String referer) {
            request.referer = referer;
            return this;
        }

        /**
         * Takes the device's last known location for the request.
         */
        public ColombiaAdRequest build() {
            request.location = Colombia.locationTracker.getLocation();
            return request;
        }
    }
}
