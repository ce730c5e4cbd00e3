package com.ixvevel.colombia.android.internal;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Apache HTTP client for the click requests.
 */
public final class HttpClient {

    private HttpClient() {}

    public static class DefaultClient extends DefaultHttpClient {

        /**
         * A new client each time; the caller shuts its connection manager down when done.
         */
        public static DefaultClient newInstance() {
            DefaultClient client = new DefaultClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
            return client;
        }
    }
}
