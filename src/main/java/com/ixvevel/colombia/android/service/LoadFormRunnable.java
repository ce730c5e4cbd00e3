/*
 * Runnable that asks the lead-gen activity, reached through the interface, to load its form.
 */
package com.ixvevel.colombia.android.service;

final class LoadFormRunnable implements Runnable {
    final LeadGenActivity.LeadGenInterface listener;

    LoadFormRunnable(LeadGenActivity.LeadGenInterface leadGenInterface) {
        this.listener = leadGenInterface;
    }

    @Override
    public final void run() {
        this.listener.activity.loadForm();
    }
}
