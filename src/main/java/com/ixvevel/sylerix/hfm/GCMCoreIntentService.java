/*
 * Intent service whose handling of each intent is done entirely by GCMBaseCoreIntentService.
 */
package com.ixvevel.sylerix.hfm;

import android.content.Intent;

import mobile.sylerix.til.com.core.GCMBaseCoreIntentService;

public class GCMCoreIntentService extends GCMBaseCoreIntentService {
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
    }
}
