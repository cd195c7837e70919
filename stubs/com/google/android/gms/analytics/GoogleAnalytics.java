// Stand-in for Google Analytics, which can't be had here; only the members the project calls.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (Play services), which can't be had here: trackers only log their
 * hits to Logcat. Only the members the project calls.
 */
public class GoogleAnalytics {
  private static GoogleAnalytics instance;
  private final Logger logger = new Logger();

  public static synchronized GoogleAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new GoogleAnalytics();
    }
    return instance;
  }

  public Logger getLogger() {
    return logger;
  }

  public void setDryRun(boolean dryRun) {
  }

  /** A tracker configured by an xml resource. */
  public Tracker newTracker(int configResId) {
    return new Tracker("xml:" + configResId);
  }

  public Tracker newTracker(String trackingId) {
    return new Tracker(trackingId);
  }
}
