package vplayer.sylerix.com.vp.playerinterfaces;

import vplayer.sylerix.com.vp.adplayer.VideoPlayerWithAdPlayback;

public interface IBoxVPlayerEvents {
	
	/**
	 * Reports an analytics ping with the clip id, the seconds played, the video position, the video
	 * length and the resume time code at the moment it fires.
	 */
	void playerAnalyticsTriggered(String strClipID, long nPlayedSeconds, long nVideoPos, long nVideoLength, long nResumeTimeCode);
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
	
	
	void playerAdStarted(VideoPlayerWithAdPlayback player, String strAdID, IBoxVPlayer boxPlayer);
	void playerAdCompleted(VideoPlayerWithAdPlayback player, String strAdID, IBoxVPlayer boxPlayer);
	/**
	 * percentageCompletion is an integer percentage of the ad played so far.
	 */
	void playerAdProgress(VideoPlayerWithAdPlayback player, String strAdID, IBoxVPlayer boxPlayer, int percentageCompletion);
	void playerAdError();
}
