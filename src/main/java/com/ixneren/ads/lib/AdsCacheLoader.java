/*
 * Restores the last serialized ads from the cache directory on a lowest-priority thread. It then
 * posts AdsManager.refreshAds to the given handler after a delay. It writes manager.ads directly,
 * so until it finishes readers see the empty AvailableAds that AdsManager starts with.
 */
package com.ixneren.ads.lib;

import android.os.Handler;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.FeatureGate;
import com.ixneren.common.android.Logger2;

class AdsCacheLoader extends Thread {
  final AdsManager manager;
  final Handler handler;

  AdsCacheLoader(AdsManager manager, String name, Handler handler) {
    super(name);
    this.manager = manager;
    this.handler = handler;
  }

  @Override
  public void run() {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

    try {
      Logger2.logError("IxnerenAds", "loading cached ads");
      String cacheDir = ActivityViews.getCacheDirectory(manager.context).getAbsolutePath();

      manager.ads = AvailableAds.deserialize(cacheDir);
    } catch (Throwable t) {
      Logger2.logError("IxnerenAds", "could not get offers from cache: " + t.getLocalizedMessage());
      // A missing or unreadable cache leaves an empty AvailableAds rather than the old value, so
      // later calls on manager.ads still have an object to query.
      manager.ads = new AvailableAds();
    }

    long delay = 30000L;
    if (FeatureGate.isOtherFeatureEnabled()) {
      delay = 3000L; // faster for debugging
    }

    // Posting through the handler runs refreshAds on the handler's thread, which is the thread
    // that built AdsManager, not this loader thread.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        manager.refreshAds();
      }
    }, delay);

  }
}
