package com.ixvevel.colombia.android.network;

/**
 * A GET request for RequestManager. Higher priorities go first.
 */
public final class NetworkRequest {

    public final String url;

    public int priority;

    /**
     * Seconds to wait for the connection and again for the answer.
     */
    public final int timeout;

    public int retryCount;

    public NetworkRequest(String url, int priority, int timeout) {
        this.url = url;
        this.priority = priority;
        this.timeout = timeout;
    }
}
