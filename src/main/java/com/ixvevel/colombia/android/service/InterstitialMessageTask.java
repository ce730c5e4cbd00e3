/*
 * Sends an empty message from the activity's messageHandler back to that same handler, so the
 * activity's message handling runs on that handler's thread.
 */
package com.ixvevel.colombia.android.service;

final class InterstitialMessageTask implements Runnable {
    final InterstitialActivity activity;

    InterstitialMessageTask(InterstitialActivity interstitialActivity) {
        this.activity = interstitialActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.messageHandler.sendMessage(this.activity.messageHandler.obtainMessage());
    }
}
