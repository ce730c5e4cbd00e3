package com.google.android.gms.cast;

/**
 * Stand-in for Play services' cast MediaQueueItem (the served play-services-cast cannot load beside
 * the 8.4.0 set): one entry of a cast queue. The app only passes arrays of it along.
 */
public class MediaQueueItem {
}
