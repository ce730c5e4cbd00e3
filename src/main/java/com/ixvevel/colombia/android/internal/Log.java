/*
 * Sends messages to android.util.Log only when the static level allows it. The level starts at
 * NOT_SET with value 0, so nothing is logged until setLevel raises it. debug prints at DEBUG or
 * above, while verbose and both error overloads print only at INTERNAL and put the caller's file
 * and method name in front of the message.
 */
package com.ixvevel.colombia.android.internal;

public final class Log {

  public enum INTERNAL_LOG_LEVEL {
    /**
     * NOT_SET and NONE share the value 0, so every level check treats them the same.
     */
    NOT_SET(0), NONE(0), DEBUG(1), INTERNAL(2);
    private INTERNAL_LOG_LEVEL(int val) {
      this.value = val;
    }

    private final int value;

    /**
     * @return the value
     */
    public final int getValue() {
      return value;
    }
  };

  private static INTERNAL_LOG_LEVEL level = INTERNAL_LOG_LEVEL.NOT_SET;

  public static void setLevel(INTERNAL_LOG_LEVEL l) {
    level = l;
  }


  public static void verbose(String TAG, String msg) {
    if (level.getValue() >= INTERNAL_LOG_LEVEL.INTERNAL.getValue()) {
      // Element 0 is this method, so element 1 is the caller whose file and method name are put in
      // front of the message.
      StackTraceElement[] e = new Throwable().getStackTrace();
      android.util.Log.v(TAG, e[1].getFileName() + ": " + e[1].getMethodName() + " " + msg);

    }
  }

  public static void error(String TAG, String msg) {
    if (level.getValue() >= INTERNAL_LOG_LEVEL.INTERNAL.getValue()) {
      StackTraceElement[] e = new Throwable().getStackTrace();
      android.util.Log.e(TAG, e[1].getFileName() + ": " + e[1].getMethodName() + " " + msg);
    }
  }

  public static void error(String TAG, String msg, Throwable th) {
    if (level.getValue() >= INTERNAL_LOG_LEVEL.INTERNAL.getValue()) {
      StackTraceElement[] e = new Throwable().getStackTrace();
      android.util.Log.e(TAG, e[1].getFileName() + ": " + e[1].getMethodName() + " " + msg, th);

    }
  }



  public static void debug(String TAG, String msg) {
    if (level.getValue() >= INTERNAL_LOG_LEVEL.DEBUG.getValue()) {
      android.util.Log.d(TAG, msg);
    }
  }

  /**
   * DEBUG sends only the message to debug, dropping th; INTERNAL logs it as an error with th;
   * NOT_SET and NONE log nothing.
   */
  private static void logByLevel(String TAG, String msg, Throwable th) {
    switch (level) {
      case DEBUG:
        debug(TAG, msg);
        break;
      case INTERNAL:
        error(TAG, msg, th);
        break;

      default:
        break;
    }
  }

}
