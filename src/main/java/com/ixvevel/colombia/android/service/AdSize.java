package com.ixvevel.colombia.android.service;

/**
 * Width and height of an ad slot, in pixels.
 */
public final class AdSize {
    public int width;

    public int height;
}
