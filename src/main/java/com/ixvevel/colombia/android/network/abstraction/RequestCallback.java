package com.ixvevel.colombia.android.network.abstraction;

import com.ixvevel.colombia.android.network.NetworkRequest;

/**
 * Told how a request queued with RequestManager ended.
 */
public interface RequestCallback {

    /**
     * The attempt failed; the callback decides whether to queue the request again.
     */
    void retry(NetworkRequest request);

    /**
     * The request is done: the server answered it, so it is not to be attempted again.
     */
    void onSuccess();
}
