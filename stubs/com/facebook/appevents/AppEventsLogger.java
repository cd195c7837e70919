// Stand-in for Facebook app events, which can't be had here; only the members the project calls.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Facebook app events, which can't be had here: events and app activation are only
 * logged to Logcat. Only the members the project calls.
 */
public class AppEventsLogger {
  private static final String TAG = "FacebookEventsStandIn";

  public static AppEventsLogger newLogger(Context context) {
    return new AppEventsLogger();
  }

  public static void activateApp(Context context) {
    Log.i(TAG, "activate " + context.getClass().getSimpleName());
  }

  public static void deactivateApp(Context context) {
    Log.i(TAG, "deactivate " + context.getClass().getSimpleName());
  }

  public void logEvent(String eventName) {
    Log.i(TAG, "event " + eventName);
  }

  public void logEvent(String eventName, Bundle parameters) {
    Log.i(TAG, "event " + eventName + " " + parameters);
  }
}
