package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.ixvevel.colombia.android.commons.CommonUtil;
import com.ixvevel.colombia.android.internal.Utils.ContextListener;

/**
 * When the headphones are unplugged, the fullscreen video pauses, and the pause is tracked, rather
 * than playing on through the speaker.
 */
final class AdTracker extends ContextListener {
    final VideoActivity activity;

    AdTracker(VideoActivity activity) {
        super(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (activity.player != null && activity.isPlaying()) {
            activity.pause();
            activity.setPauseMode(CommonUtil.VideoPauseMode.USER_PAUSE);
            activity.controller.updatePlayPauseButton();
        }
    }
}
