package com.cyleno.mediation.logic;

import com.cyleno.common.android.AnalyticsTracker;
import com.cyleno.mediation.AdError;

/**
 * Sends a sample of a slot's load results to analytics: each result is sent with the probability
 * samplingRate (0.0 none, 1.0 all), as event category "mediation:slotId", action "loaded:partner"
 * or "failed:ERROR".
 */
public class AnalyticsSampler {

  private final String slotId;
  private final double samplingRate;

  public AnalyticsSampler(String slotId, double samplingRate) {
    this.slotId = slotId;
    this.samplingRate = samplingRate;
  }

  public void onLoaded(String partnerId) {
    send("loaded:" + partnerId);
  }

  public void onFailedToLoad(AdError error) {
    send("failed:" + error.name());
  }

  private void send(String action) {
    if (Math.random() < samplingRate) {
      AnalyticsTracker.getInstance().sendEvent("mediation:" + slotId, action);
    }
  }
}
