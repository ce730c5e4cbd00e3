package com.ixvevel.colombia.android.service;

import com.ixvevel.colombia.android.internal.Utils.PlaybackCallbacks;

/**
 * Pauses the inline video with its host activity and resumes it when the host comes back, also
 * after the fullscreen screen closes.
 */
final class VideoPlaybackController extends PlaybackCallbacks {
    final ColombiaNativeVideoAdView view;

    VideoPlaybackController(ColombiaNativeVideoAdView view) {
        this.view = view;
    }

    @Override
    public final void onPause() {
        view.getVideoView().onActivityPause();
    }

    @Override
    public final void onResume() {
        view.getVideoView().onActivityResume();
    }
}
