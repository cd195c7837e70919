/*
 * Wraps one Facebook app events logger behind a synchronized, lazily built singleton. Events pass
 * straight to that logger, while starting and ending a session call the library's static
 * activation methods with the given context.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

/**
 * Sends events and app activation to Facebook app events.
 */
public class FacebookAnalyticsTracker {
  private static FacebookAnalyticsTracker instance;

  private final AppEventsLogger logger;

  private FacebookAnalyticsTracker(Context context) {
    logger = AppEventsLogger.newLogger(context.getApplicationContext());
  }

  /**
   * Only the context passed on the first call decides the logger, and its application context is
   * used; later contexts are ignored here.
   */
  public static synchronized FacebookAnalyticsTracker getInstance(Context context) {
    if (instance == null) {
      instance = new FacebookAnalyticsTracker(context);
    }
    return instance;
  }

  public void logEvent(String eventName) {
    logger.logEvent(eventName);
  }

  public void logEvent(String eventName, Map<String, String> params) {
    // Each map entry becomes a string parameter in the bundle sent with the event.
    Bundle bundle = new Bundle();
    for (Map.Entry<String, String> param : params.entrySet()) {
      bundle.putString(param.getKey(), param.getValue());
    }
    logger.logEvent(eventName, bundle);
  }

  public void startSession(Context context) {
    AppEventsLogger.activateApp(context);
  }

  public void endSession(Context context) {
    AppEventsLogger.deactivateApp(context);
  }
}
