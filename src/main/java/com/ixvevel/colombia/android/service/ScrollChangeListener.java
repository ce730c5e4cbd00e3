/*
 * Forwards each scroll change in the observed view tree to VastVideoView.handleScrollChanged,
 * which pauses or resumes playback from the host layout's visibility.
 */
package com.ixvevel.colombia.android.service;

import android.view.ViewTreeObserver;

/** OnScrollChangedListener class for the video view. */
final class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    final VastVideoView owner;

    ScrollChangeListener(VastVideoView videoView) {
        owner = videoView;
    }

    @Override
    public final void onScrollChanged() {
        VastVideoView.handleScrollChanged(owner);
    }
}
