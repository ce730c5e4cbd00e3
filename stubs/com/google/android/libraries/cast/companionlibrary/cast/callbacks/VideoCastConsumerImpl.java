package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

/**
 * Stand-in for the Cast Companion Library's VideoCastConsumerImpl (not served by any registry):
 * the callbacks VideoCastManager makes, with empty defaults. Only the ones the app overrides.
 */
public class VideoCastConsumerImpl {
    public void onCastAvailabilityChanged(boolean castPresent) {
    }

    public void onConnected() {
    }

    public void onMediaQueueOperationResult(int operationId, int statusCode) {
    }
}
