/*
 * Wraps a single Google Analytics Tracker created lazily from the application context. Both
 * trackEvent overloads go through sendEvent, which logs the event, builds a hit holding only its
 * non-null fields and sends it. Any Throwable raised along the way is caught and logged, so
 * tracking never throws to callers.
 */
package com.ixneren.photosuite.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixneren.common.TextUtils;
import com.ixneren.common.android.Logger2;

public class AnalyticsTracker {
  private static final String tag = AnalyticsTracker.class.getSimpleName();
  private static AnalyticsTracker instance;

  private final Tracker tracker;
  private final Context context;

  public static AnalyticsTracker getInstance(Context context) {
    if (instance == null) {
      instance = new AnalyticsTracker(context);
    }
    return instance;
  }

  private AnalyticsTracker(Context context) {
    this.context = context.getApplicationContext();
    final String propertyId = "UA-XXXXXXXX-X";
    // The tracker collects the advertising id, but has exception reporting turned off.
    tracker = GoogleAnalytics.getInstance(context).newTracker(propertyId);
    tracker.enableAdvertisingIdCollection(true);
    tracker.enableExceptionReporting(false);
  }

  public void trackEvent(String category) {
    // Sends a hit that has only a category, with no action, label or value.
    sendEvent(context, tracker, category, null, null, null);
  }

  public void trackEvent(String category, String action, String label) {
    sendEvent(context, tracker, category, action, label, null);
  }

  private static void sendEvent(Context context, Tracker tracker, String category, String action, String label, Long value) {
    try {
      if (tracker != null) {
        // In the log line, a null action, label or value shows as empty text.
        Logger2.logError(tag, String.format("tracking: %s %s %s %s", category, TextUtils.nullToEmpty(action), TextUtils.nullToEmpty(label), (value == null ? "" : value)));
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        if (action != null) {
          builder.setAction(action);
        }
        if (label != null) {
          builder.setLabel(label);
        }
        if (value != null) {
          builder.setValue(value);
        }
        tracker.send(builder.build());
      } else {
        Logger2.logInfo("Tracker is null. One must be set before using GA");
      }  
    } catch (Throwable t) {
      Logger2.logError(tag, "GA throw exception ", t);
    }
  }
    
}
