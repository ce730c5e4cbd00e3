/*
 * On a media player error, dismisses any progress dialog, reports VIDEO_ERROR with the what and
 * extra codes under the ERROR key, and finishes the interstitial.
 */
package com.ixvevel.colombia.android.service;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.ixvevel.colombia.android.internal.Log;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final InterstitialActivity activity;

    VideoErrorListener(InterstitialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.verbose(InterstitialActivity.TAG, "onError " + what + " " + extra);
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
        // The bundle text matches the verbose log, so what 1 with extra -1004 gives "onError 1
        // -1004".
        Bundle b = new Bundle();
        b.putString("ERROR", "onError " + what + " " + extra);
        this.activity.notifyAction(ActionType.VIDEO_ERROR, b);
        this.activity.finish();
        // True marks the error handled, so the player does not go on to call its completion
        // listener.
        return true;
    }
}
