/*
 * Runs on the main looper to push a failed load result for the loader's batch through the response
 * processor.
 */
package com.ixvevel.colombia.android.service;

import org.json.JSONException;

final class ReportFailureTask implements Runnable {
    final AdRequestLoader owner;

    final Exception error;

    ReportFailureTask(AdRequestLoader adRequestLoader, Exception exception) {
        this.owner = adRequestLoader;
        this.error = exception;
    }

    @Override
    public final void run() {
        try {
            LoadResult loadResult = new LoadResult(true, this.error);
            // successful is set false after construction, so the batch is processed as a failure;
            // a JSONException from processing is dropped.
            loadResult.successful = false;
            new ResponseProcessor(this.owner.requestBatch, loadResult).process();
        } catch (JSONException e) {
        }
    }
}
