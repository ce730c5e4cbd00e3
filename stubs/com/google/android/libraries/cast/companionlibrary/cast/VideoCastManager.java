package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.MediaRouteButton;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.widgets.ProgressWatcher;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast Companion Library's VideoCastManager (not served by any registry): a cast
 * device cannot be had here. Only the members the app calls, plus setDeviceConnected, which stands
 * for a device being picked in the route chooser. It holds what was loaded onto the device and where
 * each load started (getLoadedPositions), and tells the progress watchers where the device plays.
 */
public class VideoCastManager {
    private static final int QUEUE_OPERATION_LOAD = 1;
    private static VideoCastManager sInstance;

    private final List<VideoCastConsumerImpl> consumers = new ArrayList<>();
    private boolean connected = false;
    private MediaInfo remoteMedia = null;
    private final List<Integer> loadedPositions = new ArrayList<>();
    private MenuItem routeMenuItem = null;
    private final List<ProgressWatcher> watchers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long loadedAt = 0;

    /**
     * Every second while a watcher is there: with a device connected and media loaded, each watcher
     * hears the position, the load's start plus the time gone by on the main looper's clock. The
     * device plays no stream here, so it knows no length (0).
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (watchers.isEmpty())
                return;
            if (connected && remoteMedia != null) {
                int position = (int) (loadedPositions.get(loadedPositions.size() - 1) + SystemClock.uptimeMillis() - loadedAt);
                for (ProgressWatcher watcher : new ArrayList<>(watchers))
                    watcher.setProgress(position, 0);
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Each call starts a fresh manager with no device connected.
     */
    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        sInstance = new VideoCastManager();
        return sInstance;
    }

    public static VideoCastManager getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("No VideoCastManager instance was found, did you forget to initialize it?");
        return sInstance;
    }

    /**
     * A device picked (true) or left (false) in the route chooser: the route menu item shows while
     * it is there, and the consumers hear of it.
     */
    public void setDeviceConnected(boolean connected) {
        this.connected = connected;
        if (routeMenuItem != null)
            routeMenuItem.setVisible(connected);
        for (VideoCastConsumerImpl consumer : new ArrayList<>(consumers)) {
            consumer.onCastAvailabilityChanged(connected);
            if (connected)
                consumer.onConnected();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        consumers.add(consumer);
    }

    public void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
        consumers.remove(consumer);
    }

    private void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
        if (!connected)
            throw new NoConnectionException();
    }

    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        remoteMedia = null;
    }

    /** Captions are the device's; there is none here to change. */
    public void setActiveTrackIds(long[] trackIds) {
    }

    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        for (VideoCastConsumerImpl consumer : new ArrayList<>(consumers))
            consumer.onMediaQueueOperationResult(QUEUE_OPERATION_LOAD, 0);
    }

    /**
     * The menu item shows while a device is there. The route chooser behind the item or button
     * is a device UI.
     */
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        routeMenuItem = menu.findItem(menuResourceId);
        routeMenuItem.setVisible(connected);
        return routeMenuItem;
    }

    public void addMediaRouterButton(MediaRouteButton button) {
    }

    /**
     * The volume is the device's; a volume key is taken while a device is connected.
     */
    public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeIncrement) {
        return connected && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    /** The manager's notification follows visible screens; the stand-in shows none. */
    public void incrementUiCounter() {
    }

    public void decrementUiCounter() {
    }

    public void addProgressWatcher(ProgressWatcher watcher) {
        if (!watchers.contains(watcher))
            watchers.add(watcher);
        handler.removeCallbacks(progress);
        handler.postDelayed(progress, 1000);
    }

    public void removeProgressWatcher(ProgressWatcher watcher) {
        watchers.remove(watcher);
    }

    /**
     * Loads the media onto the device; the controller screen is the device's UI.
     */
    public void startVideoCastControllerActivity(Context context, MediaInfo mediaInfo, int position, boolean shouldStart) {
        if (connected) {
            remoteMedia = mediaInfo;
            loadedPositions.add(position);
            loadedAt = SystemClock.uptimeMillis();
        }
    }

    public MediaInfo getRemoteMediaInformation() {
        return remoteMedia;
    }

    /**
     * Where each load onto the device started, in ms, in order.
     */
    public List<Integer> getLoadedPositions() {
        return loadedPositions;
    }
}
