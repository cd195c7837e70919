// Stand-in for Google Analytics, which can't be had here; only the members the project calls.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker: each hit is logged to Logcat with the tracker's screen
 * name and referrer.
 */
public class Tracker {
  private static final String TAG = "GoogleAnalyticsStandIn";
  private final String trackingId;
  private String screenName;
  private String referrer;

  Tracker(String trackingId) {
    this.trackingId = trackingId;
  }

  public void enableAdvertisingIdCollection(boolean enabled) {
  }

  public void enableExceptionReporting(boolean enabled) {
  }

  public void setSampleRate(double sampleRate) {
  }

  public void setReferrer(String referrer) {
    this.referrer = referrer;
  }

  public void setScreenName(String screenName) {
    this.screenName = screenName;
  }

  public void send(Map<String, String> hit) {
    Log.i(TAG, trackingId + " screen=" + screenName + " referrer=" + referrer + " " + hit);
  }
}
