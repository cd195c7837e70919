/*
 * Holds what AnalyticsConfigBuilder fills in and AppInitializer.initialize reads: remote config
 * defaults, tracking id and tracker.
 */
package com.ixneren.common.android;

public class AnalyticsConfig {
  String[][] remoteConfigDefaults;
  String trackingId;
  AnalyticsTracker analytics;
  
  AnalyticsConfig() {
    
  }

  public AnalyticsTracker getAnalytics() {
    return analytics;
  }

}
