package com.ixvevel.colombia.android.service;

import android.view.View;

/** The play icon after completion: plays the video again from the start as a new view. */
final class PlayIconReplayListener implements View.OnClickListener {
    final VideoActivity activity;

    PlayIconReplayListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startPlayback();
    }
}
