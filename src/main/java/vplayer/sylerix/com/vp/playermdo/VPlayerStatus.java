/*
 * Mutable playback summary holding a video ID, the played and total durations, an ads-played count
 * and an optional Error. toString leaves out the video duration and the error.
 */
package vplayer.sylerix.com.vp.playermdo;

public class VPlayerStatus {
  public String strVideoID;
  public long nPlayDuration;
  public long nVideoDuration;
  public int nTotalAdsPlayed;
  public Error errorIfAny;

  public VPlayerStatus() {
    strVideoID = "";
    nPlayDuration = 0;
    nVideoDuration = 0;
    nTotalAdsPlayed = 0;
    errorIfAny = null;
  }

  @Override
  public String toString() {
    return "ID: " + strVideoID + ", Played duration: " + nPlayDuration + ", Total no of ads played: "
        + nTotalAdsPlayed;
  }
}
