/*
 * WebChromeClient for a WebView that logs page console messages, calls named JavaScript functions
 * with quoted string arguments, and can follow device orientation. createEnableRotationSensor
 * builds an OrientationEventListener that classifies each reading as landscape or not. On a
 * change, it schedules delayedTask one second later on mHandler. That task calls rotateScreen,
 * which compares against the current configuration, calls goLandscape or goPortrait and forces a
 * layout. pauseSensor and resumeSensor disable and re-enable the listener, and setting isExiting
 * stops pending rotations from acting.
 */
package vplayer.sylerix.com.vp.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.OrientationEventListener;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class YTChromeClient extends WebChromeClient {
  private int cachedSide;
  private boolean isPlaying = false;
  private MediaPlayer mPlayer = null;
  /**
   * A Handler built without a Looper binds to the thread that constructs this client, so
   * delayedTask runs on that thread; constructing it on a thread without a Looper throws.
   */
  private Handler mHandler = new Handler();
  private Runnable delayedTask = null;
  private boolean cachedOrientation = false;
  private boolean bLock = false;
  private OrientationEventListener orientationListener = null;

  public boolean isExiting = false;
  private Activity myActivity = null;
  private WebView webView = null;

  private boolean isUpdated = false;

  public YTChromeClient(Activity activity, WebView myWebView) {
    myActivity = activity;
    webView = myWebView;
  }

  public void pauseSensor() {
    if (orientationListener != null) {
      if (orientationListener.canDetectOrientation()) {
        orientationListener.disable();
      }
    }
  }

  public void resumeSensor() {
    if (orientationListener != null) {
      if (orientationListener.canDetectOrientation()) {
        orientationListener.enable();
      }
    }
  }

  public void createEnableRotationSensor() {
    if (orientationListener == null) {
      orientationListener = new OrientationEventListener(myActivity, SensorManager.SENSOR_DELAY_NORMAL) {
        @Override
        public void onOrientationChanged(int orientation) {
          // Readings are in degrees. The ranges 191–284 and 66–134 count as landscape, and
          // anything else, such as 0, 300 or the -1 reported when the device lies flat, counts as
          // portrait.
          if ((orientation > 190 && orientation < 285) //
              || (orientation > 65 && orientation < 135)) {
            if (!cachedOrientation) {
              isUpdated = true;
            }
            cachedSide = 1;
            cachedOrientation = true;
          } else {
            if (cachedOrientation) {
              isUpdated = true;
            }
            cachedSide = 1;
            cachedOrientation = false;
          }
          // Each change removes any pending task and reposts it, so the rotation acts on the
          // latest reading. Example: a turn to landscape at 0 s and back at 0.5 s gives one run at
          // 1.5 s, using portrait.
          if (isUpdated) {
            mHandler.removeCallbacks(delayedTask);
            mHandler.postDelayed(delayedTask, 1000);
            isUpdated = false;
          }
          // Set on every reading and cleared by each run of delayedTask, so a run rotates only if
          // at least one reading arrived since the previous run.
          bLock = true;
        }
      };
      if (orientationListener != null) {
        if (orientationListener.canDetectOrientation()) {
          orientationListener.enable();
        }
      }

      delayedTask = new Runnable() {
        @Override
        public void run() {
          // Do this only if android lib is still active!
          if (!isExiting) {
            if (bLock) {
              rotateScreen(cachedOrientation, cachedSide);
            }
            bLock = false;
          }
        }
      };
    }
  }

  public void goLandscape() {
  }

  public void goPortrait() {
  }

  private void rotateScreen(boolean isLandscape, int nSide) {
    // Returns early when the current configuration already matches the requested orientation, so
    // no layout is forced.
    if ((myActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isLandscape)
        || (myActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && !isLandscape)) {
      return;
    } else {
      if (isLandscape) {
        goLandscape();
      } else {
        goPortrait();
      }
      // Marks the WebView so that it is measured and laid out again on the next layout pass.
      webView.forceLayout();
    }
  }

  @Override
  public boolean onConsoleMessage(ConsoleMessage cm) {
    Log.d("YTChromeClient", String.format("%s @ %d: %s", cm.message(), cm.lineNumber(), cm.sourceId()));
    // Returning true tells WebView the message was handled here.
    return true;
  }

  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    return false;
  }

  /**
   * Calls a Javascript function in the loaded web page.
   *
   * @param methodName The Javascript function name.
   * @param params Optional parameters to be passed in.
   */
  public void callJavaScript(String methodName, Object... params) {
    StringBuilder stringBuilder = new StringBuilder();
    // The call is wrapped in try/catch, and any JavaScript error message is handed to an onError
    // function on a page object named Android.
    stringBuilder.append("javascript:try{");
    stringBuilder.append(methodName);
    stringBuilder.append("(");
    for (int i = 0; i < params.length; i++) {
      Object param = params[i];
      // Only String arguments are written, each quoted. Backslashes are escaped before quotes so
      // the added backslashes are not doubled: it's becomes 'it\'s' and a\b becomes 'a\\b'.
      if (param instanceof String) {
        stringBuilder.append("'");
        // escape so the value cannot break out of the string literal
        stringBuilder.append(((String) param).replace("\\", "\\\\").replace("'", "\\'"));
        stringBuilder.append("'");
      }
      if (i < params.length - 1) {
        stringBuilder.append(",");
      }
    }
    stringBuilder.append(")}catch(error){Android.onError(error.message);}");
    // Loading a javascript: URL runs the built script in the page currently shown by webView.
    webView.loadUrl(stringBuilder.toString());
  }
}
