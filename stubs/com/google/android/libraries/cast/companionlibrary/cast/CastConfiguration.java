package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.Locale;

/**
 * Stand-in for the Cast Companion Library's CastConfiguration (not served by any registry): the
 * settings VideoCastManager is initialised with. Only the builder calls the app makes; the
 * stand-in manager reads none of the settings, so none is kept.
 */
public class CastConfiguration {

    public static class Builder {

        public Builder(String applicationId) {
        }

        public Builder enableAutoReconnect() { return this; }

        public Builder enableCaptionManagement() { return this; }

        public Builder setCastControllerImmersive(boolean immersive) { return this; }

        public Builder setLaunchOptions(boolean relaunchIfRunning, Locale locale) { return this; }

        public Builder enableLockScreen() { return this; }

        public Builder enableWifiReconnection() { return this; }

        public Builder enableNotification() { return this; }

        public Builder setNextPrevVisibilityPolicy(int policy) { return this; }

        public Builder addNotificationAction(int actionType, boolean showInCompactView) { return this; }

        public Builder setForwardStep(int seconds) { return this; }

        public CastConfiguration build() {
            return new CastConfiguration();
        }
    }
}
