// Stand-in for Flurry analytics, which can't be had here; only the members the project calls.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, which can't be had here: it only logs what it is given to
 * Logcat. Only the members the project calls.
 */
public final class FlurryAgent {
  private static final String TAG = "FlurryStandIn";

  public static void setUserId(String userId) {
    Log.i(TAG, "user id " + userId);
  }

  public static void onPageView() {
    Log.i(TAG, "page view");
  }

  public static void logEvent(String eventName) {
    Log.i(TAG, "event " + eventName);
  }

  public static void logEvent(String eventName, Map<String, String> parameters) {
    Log.i(TAG, "event " + eventName + " " + parameters);
  }

  public static void onStartSession(Context context) {
    Log.i(TAG, "session start " + context.getClass().getSimpleName());
  }

  public static void onEndSession(Context context) {
    Log.i(TAG, "session end " + context.getClass().getSimpleName());
  }

  public static class Builder {
    public Builder withCaptureUncaughtExceptions(boolean capture) {
      return this;
    }

    public Builder withLogEnabled(boolean enabled) {
      return this;
    }

    public void build(Context context, String apiKey) {
      Log.i(TAG, "init with key " + apiKey);
    }
  }
}
