/*
 * Reads the device's android_id setting from Settings.Secure, falling back to Settings.System when
 * the first read yields null or throws. Returns null if neither source gives a value.
 */
package com.ixvevel.colombia.android.commons.uid;

import android.content.Context;
import android.provider.Settings;

import com.ixvevel.colombia.android.internal.Log;

public final class AndroidIdHelper {

  public static final String ANDROID_ID_KEY = "android_id";

  private static final String TAG = "PlatformId";

  private static String readAndroidId(Context context) {
    String ret = null;
    try {
      ret = Settings.Secure.getString(context.getContentResolver(), ANDROID_ID_KEY);
    } catch (Exception e) {
      Log.verbose(TAG, "Unable to retrieve android id.");
    }
    // A failed Secure read also leaves ret null, so an exception and a missing value both lead to
    // the System lookup.
    if (ret == null) {
      try {
        ret = Settings.System.getString(context.getContentResolver(), ANDROID_ID_KEY);
      } catch (Exception e) {
        Log.verbose(TAG, "Unable to retrieve android id.");
      }
    }

    return ret;
  }

}
