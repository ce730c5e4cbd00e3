/*
 * Turns a short tap on the interstitial into an ad click, with the behaviour chosen by the action
 * string. "pre" records the click through AdClickManager and ends playback. "post", when clickable
 * is set, opens the video ad's click-through URL, fires its click trackers and closes the ad. The
 * press coordinates are stored on the activity, so they are shared with any other code reading
 * downX and downY.
 */
package com.ixvevel.colombia.android.service;

import android.view.MotionEvent;
import android.view.View;

import com.ixvevel.colombia.android.commons.USER_ACTION;
import com.ixvevel.colombia.android.internal.ColombiaConfig;
import com.ixvevel.colombia.android.network.RequestManager;
import com.ixvevel.colombia.android.vast.VastTrackingEvent;

final class InterstitialTouchListener implements View.OnTouchListener {
    final InterstitialActivity activity;
    final String action;
    final boolean clickable;

    InterstitialTouchListener(InterstitialActivity interstitialActivity, String action, boolean clickable) {
        this.activity = interstitialActivity;
        this.action = action;
        this.clickable = clickable;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.activity.downX = event.getX();
                this.activity.downY = event.getY();
                // The press is not consumed, so the view still receives it.
                return false;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                float deltaX = Math.abs(upX - this.activity.downX);
                float deltaY = Math.abs(upY - this.activity.downY);
                // A tap is a release within 8 pixels of the press on each axis. For example, a
                // press at (100,100) and a release at (105,107) counts, while a release at
                // (109,100) does not.
                if (deltaX <= 8.0f && deltaY <= 8.0f) {
                    if (this.action.equalsIgnoreCase("pre")) {
                        try {
                            // Pending messages with what 0 are dropped from timeoutHandler before
                            // the click is recorded and handled.
                            this.activity.timeoutHandler.removeMessages(0);
                            AdClickManager.getInstance().recordClick(this.activity.nativeAd);
                            this.activity.handleAction(ActionType.CLICK, null);
                            this.activity.onPlaybackFinished();
                            this.activity.cleanUp();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (this.action.equalsIgnoreCase("post") && this.clickable) {
                        try {
                            this.activity.nativeVideoAd.handleClick(ColombiaConfig.getAppContext(), this.activity.nativeVideoAd.getClickThroughUrl());
                            if (this.activity.nativeVideoAd.getClickTrackers() != null) {
                                for (VastTrackingEvent vastTrackingEvent : this.activity.nativeVideoAd.getClickTrackers()) {
                                    RequestManager.fetchUrl(vastTrackingEvent.getUrl(), 5, null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // In finally, the ad closes with AUTO_CLOSED even when opening the URL
                            // or firing the trackers throws.
                            this.activity.closeAd(USER_ACTION.AUTO_CLOSED);
                        }
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Move events are consumed, while press and release are passed on to the view.
                return true;
            default:
                return false;
        }
    }
}
