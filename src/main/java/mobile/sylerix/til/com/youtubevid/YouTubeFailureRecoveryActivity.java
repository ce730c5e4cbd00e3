package mobile.sylerix.til.com.youtubevid;

import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Base of the YouTube player activities: tells the user when the YouTube player could not be
 * initialised.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener
{
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason)
	{
		String strError = String.format(getString(R.string.yt_error_player), errorReason.toString());
		Toast.makeText(this, strError, Toast.LENGTH_LONG).show();
	}

	/**
	 * The provider the player was initialised from.
	 */
	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
