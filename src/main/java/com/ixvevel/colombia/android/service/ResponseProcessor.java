package com.ixvevel.colombia.android.service;

import com.ixvevel.colombia.android.adapters.AdNetworkAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the outcome of a loaded batch to the listeners of its requests, on the main thread.
 * An answer {"dfp": googleAdUnit, "dfpType": CONTENT|APP|MIXED} passes the request on to the
 * Google network; any other answer holds the items (see ItemResponse).
 */
final class ResponseProcessor {
    private final AdRequestBatch batch;

    private final LoadResult result;

    ResponseProcessor(AdRequestBatch batch, LoadResult result) {
        this.batch = batch;
        this.result = result;
    }

    final void process() throws JSONException {
        for (AdRequestResponse request : batch.getAdRequests()) {
            if (!result.successful) {
                request.listener.onItemRequestFailed((ColombiaAdRequest) batch, result.exception);
            } else if (batch.getAdManager().getAdUtil().removeReqCode(request.getRequestCode())) {
                JSONObject jo = new JSONObject(request.body);
                if (jo.has("dfp")) {
                    AdNetworkAdapter.google().requestAd(batch, request.getRequestCode(), jo.getString("dfp"),
                            request.listener, ColombiaAdManager.DFP_ITEM_TYPE.valueOf(jo.optString("dfpType", "MIXED")));
                } else {
                    request.dispatch((ColombiaAdRequest) batch, new ItemResponse(batch, request, jo));
                }
            }
        }
    }
}
