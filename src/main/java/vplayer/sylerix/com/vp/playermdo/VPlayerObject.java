/*
 * Serializable description of a video: its streams, its ad cue list, display texts and images,
 * analytics settings and timing values. All fields are public, and the constructor gives them
 * empty or zero defaults. The ad helpers work on arrAds. getAdsAtPosition picks a not-done cue for
 * a playback position, and markCuePointDone flags the exact instance so that later lookups skip
 * it.
 */
package vplayer.sylerix.com.vp.playermdo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("UnusedDeclaration")
public class VPlayerObject implements Serializable {
  private static final long serialVersionUID = -6306890758671725727L;
  public static final short INTERNAL_ANALYTICS_LOGGING = 0;
  public static final short EXTERNAL_ANALYTICS_LOGGING = 1;
  public static final short NO_ANALYTICS = 2;

  public ArrayList<VPlayerStreamObject> arrStreams;
  public ArrayList<AdQueue> arrAds;
  public String strTitle;
  public String strImageURL;
  public String strDesc;
  public String strSecImageURL;
  public boolean isOffline;
  public int playerType;
  public boolean isAutoRotation;
  public int analyticsType;
  public String strAnalyticsServer;
  public String strAnalyticsPostfix;
  public String strID;
  public long lDuration;
  public long lTimeCode;
  public long lStartTime;

  public VPlayerObject() {
    arrStreams = new ArrayList<>();
    arrAds = new ArrayList<>();
    strTitle = "";
    strImageURL = "";
    strDesc = "";
    strSecImageURL = "";
    isOffline = false;
    playerType = 0;
    isAutoRotation = false;
    analyticsType = INTERNAL_ANALYTICS_LOGGING;
    strAnalyticsServer = "";
    strAnalyticsPostfix = "";
    strID = "";
    lDuration = 0;
    lTimeCode = 0;
    lStartTime = 0;
  }

  /**
   * The given ad itself is marked done, also when several ads share its position.
   */
  public void markCuePointDone(final AdQueue ad) {
    if (arrAds != null && ad != null) {
      for (AdQueue item : arrAds) {
        // Compared by reference, so a different AdQueue with identical fields is not marked.
        if (ad == item) {
          item.isDone = true;
          return;
        }
      }
    }
  }

  public boolean hasAds() {
    return !arrAds.isEmpty();
  }

  /**
   * Walks arrAds in list order and skips done ads. A position of -1 or 0 matches only an ad at
   * exactly that value. A positive position never matches an ad at -1. Example: with ads [0 done,
   * 30, 90] at position 45, the ad at 30 is returned.
   */
  public AdQueue getAdsAtPosition(final long position, final boolean isSeeking) {
    if (arrAds != null) {
      final Iterator<AdQueue> iter = arrAds.iterator();
      while (iter.hasNext()) {
        AdQueue vad = iter.next();
        if (!vad.isDone) {
          if (position == -1) {
            if (vad.position == -1) {
              return vad;
            }
          } else if (position == 0) {
            if (vad.position == 0) {
              return vad;
            }
          } else if (vad.position != -1) {
            // List order matters here: the scan ends at the first not-done ad placed after
            // position, so later entries are never checked. With ads [90, 30] at position 45, the
            // result is null.
            if (vad.position > position) {
              return null;
            }
            // For a positive position, any earlier not-done ad is returned, including one at 0;
            // the post-roll (-1) waits for the end.
            if (isSeeking) {
              if (vad.position <= position) {
                return vad;
              }
            } else {
              if (vad.position <= position + 10) {
                return vad;
              }
            }
          }
        }
      }
    }
    return null;
  }
}
