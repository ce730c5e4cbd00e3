package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the YouTube Android Player API's support-library fragment (a host program, not
 * served). The app only subclasses it and calls nothing on it.
 */
public class YouTubePlayerSupportFragment extends Fragment {
}
