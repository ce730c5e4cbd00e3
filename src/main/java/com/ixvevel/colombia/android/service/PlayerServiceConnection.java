package com.ixvevel.colombia.android.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixvevel.colombia.android.internal.controller.MediaPlayerService;

/**
 * Gives the fullscreen screen the item's player, the one its inline view made, and starts it
 * there.
 */
final class PlayerServiceConnection implements ServiceConnection {
    final VideoActivity activity;

    PlayerServiceConnection(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.playerService = ((MediaPlayerService.LocalBinder) service).getService();
        activity.player = MediaPlayerService.mediaPlayers.get(activity.item.getUID());
        activity.startPlayback();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
