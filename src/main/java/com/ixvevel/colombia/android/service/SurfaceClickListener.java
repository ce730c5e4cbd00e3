package com.ixvevel.colombia.android.service;

import android.view.View;

/** A tap on the fullscreen video shows its controls. */
final class SurfaceClickListener implements View.OnClickListener {
    final VideoActivity activity;

    SurfaceClickListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.controller.show();
    }
}
