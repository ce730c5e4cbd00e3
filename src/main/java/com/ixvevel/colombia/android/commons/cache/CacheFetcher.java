/*
 * Keeps the SDK configuration current by loading the stored copy and, when ConfigCache reports it
 * as stale or missing, fetching a fresh one in the background. fetchConfig builds the request URL
 * and starts a FetchTask. The task's requestCache does an HTTP GET, parses the body through
 * CacheConfig, merges the resulting keys into ConfigCache, rebuilds the flat map and writes the
 * file back. Errors become NetworkResult error codes, but onPostExecute ignores the result, so
 * success shows only as changed ConfigCache state.
 */
package com.ixvevel.colombia.android.commons.cache;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.internal.SdkContext;
import com.ixvevel.colombia.android.internal.SdkSettings;
import com.ixvevel.colombia.android.R;
import com.ixvevel.colombia.android.internal.AdRequestBuilder;
import com.ixvevel.colombia.android.internal.Utils.StringUtils;
import com.ixvevel.colombia.android.internal.Utils.UrlUtils;
import com.ixvevel.colombia.android.network.ErrorCode;
import com.ixvevel.colombia.android.network.NetworkResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheFetcher {

    @SuppressLint("NewApi")
    public static void fetchConfig() {
        // load from persistence cache
        ConfigCache.loadFromDisk();
        // loadFromDisk must run first: shouldFetch reads the "lts" stamp from the in-memory
        // configs, which stay empty until the stored file is read.
        if (ConfigCache.shouldFetch()) {
            // fetch fresh cache from internet
            final String[] urls = {new AdRequestBuilder()
                    .startUrl(SdkContext.getContext().getString(R.string.colombia_config_server), "/cde/sdk/config/rootConfig.htm")
                    .withAdUnitId(SdkContext.getAdUnitId())
                    .withAppId(SdkSettings.getInstance().appId)
                    .withAppVer(SdkSettings.getInstance().appVersion)
                    .withSdkVersion("aos:3.1.0")
                    .buildUrl()};
            Log.verbose("[Colombia]-aos:3.1.1e", "cache URL: " + urls[0] + " to retreive cache..");
            // From Honeycomb on, plain execute runs tasks one at a time on a single shared thread,
            // so the thread pool executor keeps this fetch from queuing behind other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new FetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls);
            } else {
                new FetchTask().execute(urls);
            }
        }
    }

    /**
     * As a raw AsyncTask, its parameters arrive as Object[].
     */
    public static final class FetchTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            // The cast works because fetchConfig passes a String[], which AsyncTask hands through
            // as the same array; any other array type would throw ClassCastException.
            return requestCache((String[])params);
        }

        /**
         * The NetworkResult is dropped here, so callers learn of a successful fetch only through
         * ConfigCache.
         */
        @Override
        protected final void onPostExecute(Object result) {
        }

        private static NetworkResult requestCache(final String... params) {
            HttpURLConnection connection = null;
            NetworkResult result = null;
            // A missing or empty parameter array gives a null result rather than an error code.
            if (params == null || params.length == 0) {
                return result;
            }
            final String rawUrl = params[0];
            if (StringUtils.isEmpty(rawUrl)) {
                return new NetworkResult(ErrorCode.INVALID_REQUEST);
            }
            URL url;
            try {
                // If prepareUrl or the URL parse throws, the raw string is tried as is, and only a
                // second failure returns CONNECTION_ERROR.
                url = new URL(UrlUtils.prepareUrl(rawUrl));
            } catch (final Exception e) {
                try {
                    e.printStackTrace();
                    url = new URL(rawUrl);
                } catch (final Exception ex) {
                    result = new NetworkResult(ErrorCode.CONNECTION_ERROR);
                    return result;
                }
            }
            try {
                Log.verbose("[Colombia]-aos:3.1.1e",
                        "Sending request to " + rawUrl + " to retreive cache..");

                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestProperty("User-Agent", SdkSettings.getInstance().getUserAgent());
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                // Only HTTP 200 is read; any other status becomes INTERNAL_ERROR below.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    final BufferedReader in = new BufferedReader(
                            new InputStreamReader(connection.getInputStream()));
                    String responseBody = "";
                    String decodedString;
                    // readLine drops line terminators, so lines are joined with nothing between
                    // them; JSON text tolerates this because a newline is only whitespace outside
                    // strings.
                    while ((decodedString = in.readLine()) != null) {
                        responseBody += decodedString;
                    }

                    in.close();
                    result = new NetworkResult(responseBody, connection.getResponseCode(), null);
                    // An empty body counts as a failed fetch and leaves the stored config
                    // untouched.
                    if (result.statusCode != HttpURLConnection.HTTP_OK || StringUtils.isEmpty(result.body)) {
                        Log.verbose("[Colombia]-aos:3.1.1e",
                                "cache response code" + result.statusCode);
                        return new NetworkResult(ErrorCode.INTERNAL_ERROR);
                    }
                    try {
                        Log.verbose("[Colombia]-aos:3.1.1e", result.body);
                        final JSONObject cacheContainer = new JSONObject(result.body);
                        // The response passes through CacheConfig and back to JSON, so only the
                        // keys that toJson emits, plus the two sponsor keys, reach the cache.
                        CacheConfig cacheConfig = new CacheConfig(cacheContainer);
                        JSONObject configJson = cacheConfig.toJson();
                        // The sponsor's keys, which SdkConstants reads, are kept as they come.
                        configJson.putOpt("sponsoredId", cacheContainer.opt("sponsoredId"));
                        configJson.putOpt("sponsoredAudiences", cacheContainer.opt("sponsoredAudiences"));
                        // Each key goes through putConfig, which loads the stored file into an
                        // empty cache first, so a key missing from the response keeps its earlier
                        // value.
                        Iterator<String> keys = configJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            ConfigCache.putConfig(key, configJson.opt(key));
                        }
                        // The flat map is rebuilt before saving so getFlatConfigs sees the new
                        // values; saveToDisk then stamps "lts" and clears usingDefaults, so
                        // shouldFetch stays false until the expiry passes.
                        ConfigCache.refreshFlatConfigs();
                        ConfigCache.saveToDisk();
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    result = new NetworkResult(ErrorCode.INTERNAL_ERROR);
                }
            } catch (final Exception e) {
                result = new NetworkResult(ErrorCode.CONNECTION_ERROR);
            } finally {
                // Disconnecting also closes the body's stream when readLine threw.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }
    }

    /**
     * Every member is static, so the class is not instantiated.
     */
    private CacheFetcher(){}
}
