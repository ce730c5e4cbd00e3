/*
 * Once the video is prepared, resumes from the activity's saved position, dismisses the progress
 * dialog and starts playback. Only a start from position zero sets up a one-thread scheduler and
 * progress updates and fires the first-view trackers, so resuming later does not repeat them. The
 * player's duration is stored on the item only when positive.
 */
package com.ixvevel.colombia.android.service;

import android.media.MediaPlayer;

import com.ixvevel.colombia.android.network.TrackingUtil;

import java.util.List;
import java.util.concurrent.Executors;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final InterstitialActivity activity;

    VideoPreparedListener(InterstitialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(final MediaPlayer mediaPlayer) {
        this.activity.videoPlayer.seekTo(this.activity.currentPosition);
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
        if (this.activity.currentPosition == 0) {
            this.activity.scheduler = Executors.newScheduledThreadPool(1);
            this.activity.progressUpdater = this.activity.new ProgressUpdater();
            this.activity.startProgressUpdates();
            // Creative view and start trackers are fired together in one batch.
            List trackingUrls = this.activity.item.getVastHelper().getVastTrackingByType(2);
            // addAll appends to the list returned for type 2, so that list must be mutable.
            trackingUrls.addAll(this.activity.item.getVastHelper().getVastTrackingByType(1));
            TrackingUtil.fireTrackers(trackingUrls, 5, "video creative view & start tracked.");
        }
        this.activity.videoPlayer.start();
        int duration = this.activity.videoPlayer.getDuration();
        if (duration > 0) {
            this.activity.item.setDuration(duration);
        }
    }
}
