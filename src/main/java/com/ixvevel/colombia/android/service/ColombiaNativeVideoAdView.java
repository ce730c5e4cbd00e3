package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Ad container for a VAST video item: commit plays the item's video inline in the media view,
 * pausing and resuming it with the host activity. A click elsewhere on the ad is an ad click.
 */
public final class ColombiaNativeVideoAdView extends FrameLayout {
    Item nativeAd;
    private RelativeLayout mediaView;
    private VastVideoView videoView;
    private final VideoPlaybackController playbackController = new VideoPlaybackController(this);

    public ColombiaNativeVideoAdView(Context context) {
        super(context);
    }

    public ColombiaNativeVideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The layout inside this view that the video is shown in. */
    public final void setMediaView(RelativeLayout mediaView) {
        this.mediaView = mediaView;
    }

    public final void setItem(Item nativeAd) {
        if (nativeAd != null) {
            this.nativeAd = nativeAd;
        }
    }

    /**
     * Needs the media view and a NativeItem with a VAST. The video binds its player once its
     * surface is ready; with AutoPlay.ON it then plays at once.
     */
    public final synchronized void commit() {
        if (videoView == null) {
            videoView = new VastVideoView(getContext(), mediaView, this);
            videoView.setItem(nativeAd);
            videoView.attachToParent();
            setOnClickListener(new VideoAdClickListener(this));
            playbackController.register(getContext());
            ((NativeItem) nativeAd).getItemResponse().getAdManager().videoViews.put(nativeAd.getUID(), this);
        }
    }

    final VastVideoView getVideoView() {
        return videoView;
    }

    /** Frees the player and stops following the host activity. */
    final void release() {
        if (videoView != null) {
            videoView.release();
            playbackController.unregister();
        }
    }
}
