package com.google.android.libraries.cast.companionlibrary.widgets;

/**
 * Stand-in for the Cast Companion Library's ProgressWatcher (not served by any registry): told the
 * cast media's position and duration, in ms.
 */
public interface ProgressWatcher {
    void setProgress(int currentPosition, int duration);
}
