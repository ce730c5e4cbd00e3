package com.ixvevel.colombia.android.service;

import android.media.AudioManager;

import com.ixvevel.colombia.android.commons.CommonUtil;

/**
 * Losing audio focus pauses the fullscreen video as a user pause would; a short loss that allows
 * ducking lowers the volume until focus comes back.
 */
final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final VideoActivity activity;

    AudioFocusListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (activity.player == null) {
            return;
        }
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            activity.player.setVolume(0.2f, 0.2f);
        } else if (focusChange < 0 && activity.isPlaying()) {
            activity.pause();
            activity.setPauseMode(CommonUtil.VideoPauseMode.USER_PAUSE);
            activity.controller.updatePlayPauseButton();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && !activity.isMuted()) {
            activity.restoreVolume();
        }
    }
}
