/*
 * Broadcast receiver that sends each received intent straight to GCMBaseCoreBroadcastReceiver and
 * adds no behaviour of its own.
 */
package com.ixvevel.sylerix.hfm;

import android.content.Context;
import android.content.Intent;

import mobile.sylerix.til.com.core.GCMBaseCoreBroadcastReceiver;

public class GCMCoreBroadcastReceiver extends GCMBaseCoreBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
