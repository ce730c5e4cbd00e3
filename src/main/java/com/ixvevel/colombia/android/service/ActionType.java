package com.ixvevel.colombia.android.service;

/** Events an InterstitialActivity reports in its result. */
enum ActionType {
    CLICK, VIDEO_COMPLETED, VIDEO_ERROR
}
