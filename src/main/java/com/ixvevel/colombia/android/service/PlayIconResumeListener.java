package com.ixvevel.colombia.android.service;

import android.view.View;

/** The play icon after a pause: resumes, with the resume tracker, and restores the playing layout. */
final class PlayIconResumeListener implements View.OnClickListener {
    final VideoActivity activity;

    PlayIconResumeListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.start();
        activity.startPlayback();
    }
}
