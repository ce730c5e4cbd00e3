/*
 * Loads a batch of ad requests through the base batch loader and reports the outcome on the main
 * thread. loadAds checks that an executor and a non-empty request list exist and that the SDK
 * constants report initialized. It then registers each request code with the ad manager's util and
 * starts loading. Success and failure are both posted as runnables to the main looper, where a
 * response processor handles the batch.
 */
package com.ixvevel.colombia.android.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixvevel.colombia.android.internal.SdkConstants;
import com.ixvevel.colombia.android.network.ErrorCode;

import java.util.concurrent.ExecutorService;

final class AdRequestLoader extends AdBatchLoader {
    public AdRequestLoader(ExecutorService executorService, AdRequestBatch adRequestBatch) {
        super(executorService, adRequestBatch);
    }

    @Override
    protected final boolean isLoadable() {
        // False when the executor, batch or request list is missing or the list is empty.
        return (this.executorService == null || this.requestBatch == null || this.requestBatch.getAdRequests() == null || this.requestBatch.getAdRequests().size() == 0) ? false : true;
    }

    public final boolean loadAds() {
        // Repeats the isLoadable test inline; any failed check, or an uninitialized SDK, falls
        // through to an invalid-request error.
        if ((this.executorService == null || this.requestBatch == null) ? false : (this.requestBatch.getAdRequests() == null || this.requestBatch.getAdRequests().size() == 0) ? false : true) {
            SdkConstants.getInstance();
            if (SdkConstants.isInitialized()) {
                if (this.requestBatch != null) {
                    for (AdRequestResponse adRequestResponse : this.requestBatch.getAdRequests()) {
                        this.requestBatch.getAdManager().getAdUtil().putReqCode(adRequestResponse.getRequestCode());
                    }
                }
                return startLoading();
            }
        }
        onError(new Exception(ErrorCode.INVALID_REQUEST.toString()));
        return false;
    }

    @Override
    public final void onError(Exception exception) {
        Log.i("[Colombia]-aos:3.1.1e", "failed to load Colombia Ads:" + exception);
        new Handler(Looper.getMainLooper()).post(new ReportFailureTask(this, exception));
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        new Handler(Looper.getMainLooper()).post(new ReportSuccessTask(this, loadResult));
    }
}
