/*
 * Serializable stream entry for a VPlayerObject: a URL, a type, a name, a bitrate quality number,
 * a position and a preferred-quality flag, all defaulting to empty or zero.
 */
package vplayer.sylerix.com.vp.playermdo;

import java.io.Serializable;

public class VPlayerStreamObject implements Serializable {
  private static final long serialVersionUID = -6306820753661625727L;
  public String strURL;
  public String strType;
  public String strName;
  public int nBitrateQuality;
  public int nPosition;
  public boolean isPreferredQuality;

  public VPlayerStreamObject() {
    strURL = "";
    strType = "";
    strName = "";
    nBitrateQuality = 0;
    nPosition = 0;
    isPreferredQuality = false;
  }
}
