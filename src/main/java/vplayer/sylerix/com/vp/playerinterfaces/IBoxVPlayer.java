/*
 * Contract for a video player: it plays a VPlayerObject, reports duration and position, and offers
 * seek, play, pause, stop and release. It also covers full screen, caption and bitrate choosers,
 * stream switching, volume and control visibility. Hosts forward key events and their own pause,
 * resume and destroy lifecycle calls through it. Listeners register through addEventHandler, and
 * getMyFragment hands back a support Fragment.
 */
package vplayer.sylerix.com.vp.playerinterfaces;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import java.util.ArrayList;

import vplayer.sylerix.com.vp.playermdo.VPlayerObject;
import vplayer.sylerix.com.vp.playermdo.VPlayerStreamObject;

public interface IBoxVPlayer {

  void playVideo(VPlayerObject video);

  long getDuration();

  // Todo verify all the below API's
  long getCurrentPosition();

  void seekTo(long mills);

  void releasePlayer();

  void play();

  void pause();

  void stop();

  void showFullScreen(boolean show);

  boolean isPlaying();

  void handleKeyboard(KeyEvent event, double duration);

  void handleOnPause();

  void handleOnResume();

  void handleOnDestroy();

  /*
   * To add player events from outside to let them know the various events happening inside the player
   */
  ArrayList<IBoxVPlayerEvents> arrEvent = new ArrayList<IBoxVPlayerEvents>();

  /**
   * Fields declared in an interface are implicitly public static final, so arrEvent above is one
   * list shared by every implementation and every player instance.
   */
  void addEventHandler(IBoxVPlayerEvents event);

  void showCaptionChooser();

  void showBitrateChooser();

  void switchBitrate(VPlayerStreamObject stream);

  void toggleFullScreen();

  boolean isFullScreen();

  void showHideControls();

  void changeVolume(float newVolume);

  float getVolume();

  boolean hasCaptionsAvailable();


  Fragment getMyFragment();

  boolean canPause();

  boolean canSeek();

  void togglePlayPause();
}
