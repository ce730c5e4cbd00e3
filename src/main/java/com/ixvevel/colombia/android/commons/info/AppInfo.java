/*
 * Reads the host app's package name, label and version from PackageManager and keeps them in
 * static fields shared by all callers. loadAppInfo must run before the getters return anything but
 * null, and it depends on ColombiaConfig.getAppContext returning a context. Any failure is logged,
 * and fields set before the failure keep their new values.
 */
package com.ixvevel.colombia.android.commons.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixvevel.colombia.android.internal.ColombiaConfig;
import com.ixvevel.colombia.android.internal.Log;

public final class AppInfo {

  private static final String TAG = "[Colombia]-aos:3.1.1eAPP-INFO";

  /**
   * Public and static, so any code may overwrite it; null until loadAppInfo succeeds.
   */
  public static String packageName;

  public static String appName;

  public static String versionName;

  /**
   * @return the packageName
   */
  public static String getPackageName() {
    return packageName;
  }

  /**
   * @param packageName the packageName to set
   */
  private static void setPackageName(String packageName) {
    AppInfo.packageName = packageName;
  }

  /**
   * @return the appName
   */
  private static String getAppName() {
    return appName;
  }

  /**
   * @param appName the appName to set
   */
  private static void setAppName(String appName) {
    AppInfo.appName = appName;
  }

  /**
   * @return the versionName
   */
  public static String getVersionName() {
    return versionName;
  }

  /**
   * @param versionName the versionName to set
   */
  private static void setVersionName(String versionName) {
    AppInfo.versionName = versionName;
  }

  public static void loadAppInfo() {
    try {
      Context context = ColombiaConfig.getAppContext();
      PackageManager pm = context.getPackageManager();
      ApplicationInfo appInfo =
          pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      if (appInfo != null) {
        setPackageName(appInfo.packageName);
        // loadLabel returns the app's label, or the package name when no label is set.
        setAppName(appInfo.loadLabel(pm).toString());
      }
      PackageInfo packageInfo =
          pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      String versionName = null;
      if (packageInfo != null) {
        versionName = packageInfo.versionName;
        // Falls back to the numeric versionCode; for example, an empty versionName with
        // versionCode 42 stores "42".
        if (versionName == null || versionName.equals("")) {
          versionName = String.valueOf(packageInfo.versionCode);
        }
      }
      // If no version was found, the previous versionName is kept rather than cleared.
      if (versionName != null && !versionName.equals("")) {
        setVersionName(versionName);
      }
    } catch (Exception e) {
      // Catches NameNotFoundException from the PackageManager lookups, as well as a null context.
      Log.error(TAG, "Failed to fill AppInfo", e);
    }
  }

}
