/*
 * When interstitial video playback ends, fires the item's type 6 VAST trackers, notifies listeners
 * of VIDEO_COMPLETED, then lets the activity handle the finished video.
 */
package com.ixvevel.colombia.android.service;

import android.media.MediaPlayer;

import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.network.TrackingUtil;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final InterstitialActivity activity;

    VideoCompletionListener(InterstitialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        Log.verbose(InterstitialActivity.TAG, "onCompletion");
        TrackingUtil.fireTrackers(this.activity.item.getVastHelper().getVastTrackingByType(6), 5, "video completion tracked.");
        // Tracking fires before the action notice and the activity's own completion handling.
        this.activity.notifyAction(ActionType.VIDEO_COMPLETED, null);
        this.activity.handleVideoCompletion();
    }
}
