package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Cast Companion Library's CastConfiguration (not served by any registry): the
 * settings VideoCastManager is initialised with. Only the builder calls the app makes.
 */
public class CastConfiguration {
    private final String applicationId;
    private boolean autoReconnect, captionManagement, castControllerImmersive, relaunchApp, lockScreen,
            wifiReconnection, notification;
    private Locale locale;
    private int nextPrevVisibilityPolicy, forwardStep;
    private final List<Integer> notificationActions = new ArrayList<>();
    private final List<Integer> compactActions = new ArrayList<>();

    private CastConfiguration(String applicationId) {
        this.applicationId = applicationId;
    }

    public static class Builder {
        private final CastConfiguration config;

        public Builder(String applicationId) {
            config = new CastConfiguration(applicationId);
        }

        public Builder enableAutoReconnect() { config.autoReconnect = true; return this; }

        public Builder enableCaptionManagement() { config.captionManagement = true; return this; }

        public Builder setCastControllerImmersive(boolean immersive) { config.castControllerImmersive = immersive; return this; }

        public Builder setLaunchOptions(boolean relaunchIfRunning, Locale locale) {
            config.relaunchApp = relaunchIfRunning;
            config.locale = locale;
            return this;
        }

        public Builder enableLockScreen() { config.lockScreen = true; return this; }

        public Builder enableWifiReconnection() { config.wifiReconnection = true; return this; }

        public Builder enableNotification() { config.notification = true; return this; }

        public Builder setNextPrevVisibilityPolicy(int policy) { config.nextPrevVisibilityPolicy = policy; return this; }

        public Builder addNotificationAction(int actionType, boolean showInCompactView) {
            config.notificationActions.add(actionType);
            if (showInCompactView)
                config.compactActions.add(actionType);
            return this;
        }

        public Builder setForwardStep(int seconds) { config.forwardStep = seconds; return this; }

        public CastConfiguration build() {
            return config;
        }
    }
}
