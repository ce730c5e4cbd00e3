/*
 * Subclasses the YouTube support player fragment without adding or overriding any behaviour.
 */
package mobile.sylerix.til.com.youtubevid;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class PlayerFragment extends YouTubePlayerSupportFragment
{
}
