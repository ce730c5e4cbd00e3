package vplayer.sylerix.com.vp.playerinterfaces;

import vplayer.sylerix.com.vp.adplayer.VideoPlayerWithAdPlayback;

public interface IBoxVPlayerEvents {
	
	/**
	 * Reports an analytics ping with the video position, the video length and ad counts at the
	 * moment it fires.
	 */
	void playerAnalyticsTriggered(String strPingName, long nVideoPos, long nVideoLength, long nTotalAd, long nTotalAdPlayed);
	void playerStarted(IBoxVPlayer player);
	void playerStopped(IBoxVPlayer player);
	void playerProgress(IBoxVPlayer player);
	void playerPaused(IBoxVPlayer player);
	/**
	 * Unlike most callbacks, playerEnded and playerError carry no player reference.
	 */
	void playerEnded();
	void playerBuffering(IBoxVPlayer player);
	void playerSeekStarted(IBoxVPlayer player);
	void playerSeekFinished(IBoxVPlayer player);
	void playerError(Exception e);
	
	
	void playerAdStarted(VideoPlayerWithAdPlayback player, String strAdURL, IBoxVPlayer boxPlayer);
	void playerAdCompleted(VideoPlayerWithAdPlayback player, String strAdURL, IBoxVPlayer boxPlayer);
	/**
	 * percentageCompletion is an integer percentage of the ad played so far.
	 */
	void playerAdProgress(VideoPlayerWithAdPlayback player, String strAdURL, IBoxVPlayer boxPlayer, int percentageCompletion);
	void playerAdError();
}
