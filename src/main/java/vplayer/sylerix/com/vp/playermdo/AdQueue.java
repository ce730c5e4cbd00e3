/*
 * Serializable ad cue made of a position, an ID, a VAST URL and a done flag; position starts at -1
 * and the strings start empty.
 */
package vplayer.sylerix.com.vp.playermdo;

import java.io.Serializable;

public class AdQueue implements Serializable{
	private static final long serialVersionUID = -6306890753661625727L;
	public long position;
	public String strID;
	public String strVastURL;
	public boolean isDone;
	
	public AdQueue(){
		position = -1;
		strID = "";
		strVastURL = "";
		isDone = false;
	}
}
