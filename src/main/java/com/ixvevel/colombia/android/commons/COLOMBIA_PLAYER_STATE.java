package com.ixvevel.colombia.android.commons;

/**
 * State of the MediaPlayer behind an interstitial or a sponsored audio ad.
 */
public enum COLOMBIA_PLAYER_STATE {
    PREPARED, STARTED, PAUSED, COMPLETED, ERROR
}
