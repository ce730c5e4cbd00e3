/*
 * Initializes secure preferences and then BoxCast at process start, using the application context
 * and no receiver id, so casting is configured before any screen runs. loadQueue sends a media
 * queue to the connected receiver and registers a one-time consumer that clears active tracks
 * after a successful load and then removes itself.
 */
package vplayer.sylerix.com.vp.cast;

import android.app.Application;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import mobile.sylerix.til.com.core.CoreUtils;
import mobile.sylerix.til.com.core.SecurePreferences;

public class CastBaseApplication extends Application {

    @Override
    public void onCreate() {
        // Always initialize BoxCast at the first application launch
        super.onCreate();
        // Runs before BoxCast initialization, so secure preferences are ready before any cast
        // setup.
        SecurePreferences.initSecurePreferences(getApplicationContext());
        BoxCast.getInstance().initBoxCast(getApplicationContext(), null);
    }

    public void loadQueue(final MediaQueueItem[] mediaQueueItems, final int start)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        if(!CoreUtils.isPlayServicesAvailable(getApplicationContext())) return;

        final VideoCastManager castManager = VideoCastManager.getInstance();
        // Registered before queueLoad so the result callback for the load cannot arrive while no
        // consumer is listening.
        castManager.addVideoCastConsumer(new VideoCastConsumerImpl() {

            @Override
            public void onMediaQueueOperationResult(int operationId, int statusCode) {
                // operation 1 is the queue load, status 0 is success
                if (operationId == 1) {
                    if (statusCode == 0) {
                        castManager.setActiveTrackIds(new long[0]);  // remove track from caption, if any
                    }
                    // Removed after any result for operation 1, successful or not; results for
                    // other operations leave the consumer registered.
                    castManager.removeVideoCastConsumer(this);
                }
            }
        });

        // start is the index of the first item to play; repeat is off, no custom data is sent, and
        // the library's disconnection exceptions propagate to the caller.
        castManager.queueLoad(mediaQueueItems, start, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
    }
}
