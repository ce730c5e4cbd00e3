/*
 * Callback pair: one toggles full screen, the other opens a bitrate chooser.
 */
package vplayer.sylerix.com.vp.playerinterfaces;

public interface IFullScreenListener {

    void toggleFullScreen();
    void bitrateChooser();
}
