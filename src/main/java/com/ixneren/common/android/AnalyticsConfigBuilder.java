/*
 * Fluent builder that writes straight into a single AnalyticsConfig and hands back that same
 * instance from build. withAnalytics must run before enableGoogleAnalytics or
 * enableLifecycleTracking, because both call methods on config.analytics.
 */
package com.ixneren.common.android;

import android.content.Context;

public class AnalyticsConfigBuilder {
  private AnalyticsConfig config = new AnalyticsConfig();

  public AnalyticsConfigBuilder setTrackingId(String trackingId) {
    config.trackingId = trackingId;
    return this;
  }
  
  public AnalyticsConfigBuilder withAnalytics(Context context, String trackingId) {
    config.analytics = new AnalyticsTracker(context, trackingId);
    return this;
  }

  public AnalyticsConfigBuilder enableGoogleAnalytics(Context context, String trackingId, double sampleRate) {
    Logger2.logIfEnabled(config.analytics != null, "enableGoogleAnalytics() should be called after setAnalyticsXXX.");
    config.analytics.startGoogleAnalytics(context, trackingId, sampleRate);
    
    return this;
  }

  public AnalyticsConfigBuilder enableLifecycleTracking(Context context) {
    config.analytics.startFacebookAnalytics(context);
    return this;
  }
  
  /**
   * Each varargs argument is one row of the defaults table that AppInitializer later passes to
   * RemoteConfigManager.setDefaults.
   */
  public AnalyticsConfigBuilder setRemoteConfigDefaults(String[]... remoteConfigDefaults) {
    this.config.remoteConfigDefaults = remoteConfigDefaults;
    return this;
  }
  
  /**
   * Returns the builder's own instance, not a copy, so setter calls made after build still change
   * it.
   */
  public AnalyticsConfig build() {
    return config;
  }

}
