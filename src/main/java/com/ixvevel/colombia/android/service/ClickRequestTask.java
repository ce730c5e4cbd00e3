/*
 * Sends click-tracking GET requests for ad items on an AsyncTask background thread and hands the
 * results to a listener on the UI thread. Each item's URL is rewritten into a request URL and
 * fetched with a fresh client, and a 2xx or 3xx status marks the item clicked. Any other status,
 * or no response at all, queues a retry request whose listener marks the item clicked once it
 * succeeds. The per-item flags form a boolean array that onPostExecute walks, calling the listener
 * once per true entry.
 */
package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvevel.colombia.android.internal.ColombiaConfig;
import com.ixvevel.colombia.android.internal.HttpClient;
import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.internal.SdkConstants;
import com.ixvevel.colombia.android.internal.Utils;
import com.ixvevel.colombia.android.network.NetworkRequest;
import com.ixvevel.colombia.android.network.RequestManager;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

final class ClickRequestTask extends AsyncTask<Item, Integer, boolean[]> {
    private static final String TAG = "[Colombia]-aos:3.1.1e";
    private ClickResultListener listener;
    private Context context;

    public ClickRequestTask(ClickResultListener clickResultListener) {
        this.listener = clickResultListener;
        this.context = ColombiaConfig.getAppContext();
    }

    @Override
    protected final boolean[] doInBackground(Item... items) {
        return performClicks(items);
    }

    /**
     * Returns null when the network is down or no items are given, otherwise one flag per item.
     * Null items are skipped without advancing j, so results pack toward the front and the tail
     * stays false: for [a, null, b] the array is [ra, rb, false].
     */
    private boolean[] performClicks(Item[] items) {
        boolean[] responseArray = null;
        if (!ColombiaConfig.isNetworkAvailable(this.context)) {
            Log.verbose(TAG, "No network connectivity");
        } else if (!(items == null || items.length == 0)) {
            responseArray = new boolean[items.length];
            int j = 0;
            for (Item item : items) {
                if (item != null) {
                    Log.debug(TAG, "Starting doClickRequest" + item);
                    responseArray[j] = doClickRequest(item);
                    j++;
                } else {
                    Log.debug(TAG, "Starting doClickRequest : ITEM IS NULL");
                }
            }
        }
        return responseArray;
    }

    private boolean doClickRequest(Item item) {
        boolean result = false;
        // A new client per click; its connection manager is shut down in finally whatever the
        // outcome.
        HttpClient.DefaultClient client = HttpClient.DefaultClient.newInstance();
        HttpGet get = new HttpGet();
        get.addHeader("Cache-Control", "no-cache");
        SdkConstants.getInstance();
        get.setHeader("User-Agent", SdkConstants.getUserAgent());
        try {
            HttpResponse response = null;
            try {
                response = executeRequest(get, client, item);
            } catch (IOException e) {
                // A connection error or timeout leaves no response, so the click is retried below.
                Log.error(TAG, "IO-exception ", e);
            }
            // Statuses 200 through 399 count as delivered, so a redirect such as 302 also marks
            // the item clicked.
            if (response != null && (response.getStatusLine().getStatusCode() >= 200
                    && response.getStatusLine().getStatusCode() < 400)) {
                StringBuilder stringBuilder = new StringBuilder("Consumed Entity.");
                stringBuilder.append(String.valueOf(response.getStatusLine())).append(",User-Agent:");
                SdkConstants.getInstance();
                Log.verbose(TAG, stringBuilder.append(SdkConstants.getUserAgent()).toString());
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                ((NativeItem) item).markClicked();
                result = true;
            } else {
                String retryUrl;
                String url = getUrlOf(item);
                try {
                    // If the URL cannot be rewritten for retry, the retry is sent to the plain
                    // item URL instead.
                    retryUrl = Utils.UrlUtil.toRetryUrl(url);
                } catch (Exception e) {
                    retryUrl = url;
                }
                NetworkRequest request = new NetworkRequest(retryUrl, 10, 2);
                // The retry runs through the shared request manager queue, but this call still
                // returns false, so only the retry listener marks a later success.
                RequestManager.getInstance().enqueue(request, new ClickRetryListener(this, item));
            }
        } catch (URISyntaxException e) {
            Log.error(TAG, "URI-syntax exception", e);
        } catch (IOException e) {
            Log.error(TAG, "IO-exception ", e);
        } catch (Exception e) {
            Log.error(TAG, "", e);
        } finally {
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    private HttpResponse executeRequest(HttpGet get, HttpClient.DefaultClient client, Item item) throws IOException, URISyntaxException {
        String url = getUrlOf(item);
        // The item URL is rewritten by the request-URL helper before parsing; bad syntax throws
        // URISyntaxException to the caller.
        get.setURI(new URI(Utils.UrlUtil.toRequestUrl(url)));
        HttpResponse result = client.execute(get);
        // Counted only after execute returns; an IOException skips it.
        Utils.RequestTracker.onRequestExecuted();
        return result;
    }

    private static String getUrlOf(Item item) {
        String url = ((NativeItem) item).getUrl();
        Log.verbose(TAG, url);
        return url;
    }

    @Override
    protected final void onPostExecute(boolean[] results) {
        notifyResults(results);
    }

    private void notifyResults(boolean[] results) {
        // Null results, from no network or no items, are ignored; false entries are not reported,
        // so the listener hears only successes.
        if (this.listener != null && results != null) {
            for (boolean result : results) {
                if (result) {
                    this.listener.onClickRegistered(result);
                }
            }
        }
    }
}
