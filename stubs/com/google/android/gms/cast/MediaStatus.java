package com.google.android.gms.cast;

/**
 * Stand-in for Play services' cast MediaStatus (the served play-services-cast cannot load beside the
 * 8.4.0 set). Only the constant the app uses.
 */
public class MediaStatus {
    public static final int REPEAT_MODE_REPEAT_OFF = 0;
}
