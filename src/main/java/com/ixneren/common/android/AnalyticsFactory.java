/*
 * Static, process-wide slot for the AnalyticsTracker: AppInitializer.initialize fills it from the
 * config, and getAnalytics returns whatever was last set, which may be null.
 */
package com.ixneren.common.android;

public class AnalyticsFactory {
  
  private static AnalyticsTracker analytics;

  /**
   * Call setAnalytics or AppInitializer.initialize() first.
   */
  public static AnalyticsTracker getAnalytics() {
    Logger2.logIfEnabled((analytics!=null), "You must call AnalyticsFactory.setAnalytics() first.");
    return analytics;
  }
  
  public static void setAnalytics(AnalyticsTracker analyticsTracker) {
    analytics = analyticsTracker;
  }
}
