package com.ixvevel.colombia.android.internal.controller;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixvevel.colombia.android.service.VideoPlayer;

import java.util.Map;

/**
 * Bound service that keeps the video ads' players, so the inline view and the fullscreen
 * VideoActivity share one VideoPlayer per item.
 */
public class MediaPlayerService extends Service {
    /** Players by item UID; created by the first connection that stores one. */
    public static Map<String, VideoPlayer> mediaPlayers;

    /** The player made by the latest inline connection. */
    public VideoPlayer player;

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static void removeMediaPlayer(String uid) {
        if (mediaPlayers != null) {
            mediaPlayers.remove(uid);
        }
    }
}
