/*
 * Registers a view and its ad response for impression tracking when run as a Runnable. A response
 * that differs from the one already tied to the view replaces it, unless the new response is
 * already impressed. The view's ViewInfo in the viewability tracker is then created or refreshed
 * and stamped with a rising order counter. Every fiftieth registration prunes entries whose stamp
 * has fallen behind. The task shares the tracker's responses map, viewInfos map and staleViews
 * list with the rest of the tracker.
 */
package com.ixvevel.colombia.android.service;

import android.util.Log;
import android.view.View;

import com.ixvevel.colombia.android.internal.SdkConstants;
import com.ixvevel.colombia.android.internal.Utils.ViewabilityTracker.ViewInfo;

import java.util.Iterator;
import java.util.Map;

final class ImpressionRecordTask implements Runnable {
    final AdClickManager owner;
    final ItemResponse response;
    final View view;

    ImpressionRecordTask(AdClickManager adClickManager, ItemResponse itemResponse, View view) {
        this.owner = adClickManager;
        this.response = itemResponse;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Log.i("[Colombia]-aos:3.1.1e", "requesting record-impression.");
        com.ixvevel.colombia.android.internal.Utils.ImpressionTracker impressionTracker = this.response.getAdManager().getImpressionTracker();
        View view2 = this.view;
        ItemResponse itemResponse = this.response;
        // When this exact response is already mapped to this view, the task does nothing, so
        // posting the same pair twice has no effect.
        if (impressionTracker.responses.get(view2) != itemResponse) {
            // The old mapping is untracked before the impressed check, so a new response that is
            // already impressed still leaves the view untracked.
            impressionTracker.untrack(view2);
            if (!itemResponse.isImpressed()) {
                impressionTracker.responses.put(view2, itemResponse);
                com.ixvevel.colombia.android.internal.Utils.ViewabilityTracker viewabilityTracker = impressionTracker.tracker;
                SdkConstants.ensureLoaded();
                int threshold = SdkConstants.getImpressionThreshold();
                ViewInfo info = viewabilityTracker.viewInfos.get(view2);
                // The first registration of a view creates its ViewInfo and schedules a check. A
                // view that already has one is only refreshed below.
                if (info == null) {
                    info = new ViewInfo();
                    viewabilityTracker.viewInfos.put(view2, info);
                    viewabilityTracker.scheduleCheck();
                }
                int min = Math.min(threshold, threshold);
                info.view = view2;
                info.count = threshold;
                info.min = min;
                // The order stamp records when this view was last registered and is what the
                // pruning cutoff below compares against.
                info.order = viewabilityTracker.counter;
                viewabilityTracker.counter++;
                // every 50 registrations, drop views not refreshed within the last 50
                if (viewabilityTracker.counter % 50 == 0) {
                    // Example: when counter reaches 100, cutoff is 50, so any view last stamped
                    // with order 0 to 49 is collected as stale.
                    long cutoff = viewabilityTracker.counter - 50;
                    for (Map.Entry<View, ViewInfo> entry : viewabilityTracker.viewInfos.entrySet()) {
                        if (entry.getValue().order < cutoff) {
                            viewabilityTracker.staleViews.add(entry.getKey());
                        }
                    }
                    // Removal happens after the loop, through staleViews, so viewInfos is not
                    // changed while its entry set is being iterated. The list is then cleared for
                    // the next pass.
                    Iterator<View> it = viewabilityTracker.staleViews.iterator();
                    while (it.hasNext()) {
                        viewabilityTracker.removeView(it.next());
                    }
                    viewabilityTracker.staleViews.clear();
                }
            }
        }
    }
}
