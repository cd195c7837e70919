// Stand-in for Crashlytics, which can't be had here; only the members the project calls.
package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Fabric Crashlytics, which can't be had here: only the member the code calls. Crash
 * log lines go to Logcat.
 */
public class Crashlytics {

  public static void log(String msg) {
    Log.i("Crashlytics", msg);
  }
}
