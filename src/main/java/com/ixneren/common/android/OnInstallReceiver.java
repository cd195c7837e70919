/*
 * Forwards the referrer extra of the received broadcast to the shared analytics tracker.
 */
package com.ixneren.common.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the install referrer broadcast and tracks its referrer.
 */
public class OnInstallReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    AnalyticsTracker analytics = AnalyticsFactory.getAnalytics();
    // When the factory has no tracker, or there is no intent, the broadcast goes untracked.
    if (analytics != null && intent != null) {
      analytics.trackReferrer(context, intent.getStringExtra("referrer"));
    }
  }
}
