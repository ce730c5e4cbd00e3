/*
 * Declares a single callback that receives a VPlayerStatus summary of a video's playback.
 */
package vplayer.sylerix.com.vp.playerinterfaces;

import vplayer.sylerix.com.vp.playermdo.VPlayerStatus;

public interface IBoxPlayerStatus {
	public void videoStatus(VPlayerStatus videoStatus);
}
