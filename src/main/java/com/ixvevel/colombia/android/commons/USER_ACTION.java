package com.ixvevel.colombia.android.commons;

/**
 * How a rich-media ad was closed: by its close control, by its skip button, or by the SDK itself.
 */
public enum USER_ACTION {
    USER_CLOSED, SKIPPED, AUTO_CLOSED
}
