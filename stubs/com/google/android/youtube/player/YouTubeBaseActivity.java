package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's base activity (a host program, not served): the
 * activity that hosts a YouTubePlayerFragment; the stand-in's player needs nothing from it.
 */
public class YouTubeBaseActivity extends Activity {
}
