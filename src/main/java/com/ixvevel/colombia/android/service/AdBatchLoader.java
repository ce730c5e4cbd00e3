/*
 * startLoading returns false without doing any work when isLoadable says no; otherwise it submits
 * one task and returns true at once. The task builds and fetches each request's URL in turn,
 * storing the answer on that request, then calls onLoaded. Any exception ends the loop and goes to
 * onError, leaving earlier requests with bodies and later ones without. Both callbacks run on the
 * executor's thread.
 */
package com.ixvevel.colombia.android.service;

import com.ixvevel.colombia.android.commons.cache.ConfigCache;
import com.ixvevel.colombia.android.internal.AdRequestBuilder;
import com.ixvevel.colombia.android.internal.SdkConstants;
import com.ixvevel.colombia.android.internal.SdkSettings;
import com.ixvevel.colombia.android.internal.Utils.AdIdUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * Loads every request of a batch from the ad server named by the config key "sa", at
 * sa + adUnitId. All answers arrive through onLoaded, or the first failure through onError.
 */
abstract class AdBatchLoader implements LoadListener {
    final ExecutorService executorService;

    final AdRequestBatch requestBatch;

    AdBatchLoader(ExecutorService executorService, AdRequestBatch requestBatch) {
        this.executorService = executorService;
        this.requestBatch = requestBatch;
    }

    protected abstract boolean isLoadable();

    final boolean startLoading() {
        if (!isLoadable()) {
            return false;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (AdRequestResponse request : requestBatch.getAdRequests()) {
                        // Fetches run one after another, so in a batch of three each answer
                        // arrives before the next request is sent.
                        request.body = fetch(buildUrl(request));
                    }
                    onLoaded(new LoadResult(true, null));
                } catch (Exception e) {
                    onError(e);
                }
            }
        });
        return true;
    }

    private String buildUrl(AdRequestResponse request) {
        // Gender is sent as its enum ordinal number, and no audiences are sent.
        return new AdRequestBuilder()
                .startUrl(String.valueOf(ConfigCache.getFlatConfigs().get("sa")), String.valueOf(request.adUnitId))
                .withAppId(SdkSettings.getInstance().appId)
                .withAppVer(SdkSettings.getInstance().appVersion)
                .withSdkVersion("aos:3.1.0")
                .withGender(String.valueOf(requestBatch.getGender().ordinal()))
                .withAudiences(null)
                .withLocation(requestBatch.getLocation())
                .withAaid(AdIdUtils.adId)
                .withDeviceTime()
                .buildUrl();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", SdkConstants.getUserAgent());
        try {
            // Only 200 is accepted; any other status, 204 included, throws and fails the whole
            // batch.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Ad server answered " + connection.getResponseCode() + " for " + url);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                // readLine drops line endings, so each line is re-joined with a newline and the
                // body ends in one unless it is empty.
                body.append(line).append('\n');
            }
            in.close();
            return body.toString();
        } finally {
            // Runs even when the status check throws, so the connection is released either way.
            connection.disconnect();
        }
    }
}
