/*
 * Runs on the main looper to process the loader's batch with the loaded result.
 */
package com.ixvevel.colombia.android.service;

import org.json.JSONException;

final class ReportSuccessTask implements Runnable {
    final AdRequestLoader owner;

    final LoadResult result;

    ReportSuccessTask(AdRequestLoader adRequestLoader, LoadResult loadResult) {
        this.owner = adRequestLoader;
        this.result = loadResult;
    }

    @Override
    public final void run() {
        try {
            new ResponseProcessor(this.owner.requestBatch, this.result).process();
        } catch (JSONException e) {
            // A JSON failure is rerouted to the loader's onError, which posts a failure task
            // instead.
            this.owner.onError(e);
        }
    }
}
