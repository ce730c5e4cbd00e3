/*
 * Handles taps on the inline video container. With no player it does nothing. A paused, unfinished
 * or failed video is resumed, or prepared from the start. A playing or completed video opens
 * fullscreen. Taps while not playing in other pause modes, such as AUTO_PAUSE or NONE with no
 * error, do nothing.
 */
package com.ixvevel.colombia.android.service;

import android.view.View;
import android.widget.Toast;

import com.ixvevel.colombia.android.commons.CommonUtil.VideoErrorMode;
import com.ixvevel.colombia.android.commons.CommonUtil.VideoPauseMode;
import com.ixvevel.colombia.android.internal.ColombiaConfig;

final class PlayClickListener implements View.OnClickListener {
    final VastVideoView owner;

    PlayClickListener(VastVideoView videoView) {
        owner = videoView;
    }

    @Override
    public final void onClick(View v) {
        if (owner.player != null) {
            // This branch covers a stopped video that has not completed, or one that failed even
            // after completing; every other case falls to toggleFullscreen.
            if (!owner.player.isPlaying() && (owner.player.pauseMode != VideoPauseMode.COMPLETED || owner.player.errorMode == VideoErrorMode.ERROR)) {
                if (owner.player.pauseMode == VideoPauseMode.USER_PAUSE) {
                    // A user pause needs no preparation, so owner.start resumes it and records a
                    // resume event.
                    owner.start();
                } else if (owner.player.pauseMode == VideoPauseMode.NOT_STARTED || owner.player.errorMode == VideoErrorMode.ERROR) {
                    // A first play or a retry loads the media, so it is refused with a toast when
                    // offline.
                    if (!ColombiaConfig.isNetworkAvailable(owner.context)) {
                        Toast.makeText(owner.context, "Network is not available", Toast.LENGTH_SHORT).show();
                    } else {
                        // The play button is swapped for the spinner while the player prepares;
                        // ThumbnailLoader and the player hide the spinner afterwards.
                        owner.pauseButton.setVisibility(View.GONE);
                        owner.progressBar.setVisibility(View.VISIBLE);
                        owner.progressBar.bringToFront();
                        try {
                            // The error flag is cleared first so that the error test above no
                            // longer selects the retry path. prepareAsync can throw
                            // IllegalStateException if the player is in the wrong state, and that
                            // is only logged.
                            owner.player.errorMode = VideoErrorMode.NONE;
                            owner.player.prepareAsync();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {

                owner.toggleFullscreen();
            }
        }
    }
}
