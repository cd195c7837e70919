/*
 * Holds the current AvailableAds and decides when to refresh them. Construction picks an offer
 * filter, sets the retry delay to 30 s and starts AdsCacheLoader, which fills ads from the cache
 * and later calls refreshAds. refreshAds starts an AdsDownloadTask when more than a day has passed
 * since the last successful download, when ads is null, or always in debug mode. Every download
 * task shares the static one-thread executor, so refreshes never overlap.
 */
package com.ixneren.ads.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.ixneren.common.android.FeatureGate;
import com.ixneren.common.android.Logger2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdsManager {

  Context context;
  // Single threaded executor.
  static ExecutorService executor = Executors.newFixedThreadPool(1);
  long retryDelayMillis;
  OfferFilter offerFilter;

  private boolean debugMode = FeatureGate.isOtherFeatureEnabled();

  AvailableAds ads = new AvailableAds();

  AdsManager(Context context) {
    this.context = context.getApplicationContext();
    offerFilter = new CompatibilityOfferFilter(this, context);
    if (debugMode) {
      Logger2.logError("IxnerenAds", "Debug Mode: Not filtering offers.");
      offerFilter = new UnfilteredOfferFilter(this);
    }

    retryDelayMillis = 30000L;

    // A no-argument Handler binds to the calling thread's Looper, so the constructor must run on a
    // thread that has one, such as the main thread; refreshAds later runs there.
    Handler handler = new Handler();
    (new AdsCacheLoader(this, "LoadAdsConfig", handler)).start();
  }

  AvailableAds getAds() {
    return ads;
  }

  /**
   * Formats the referrer extra for android market
   * 
   * @param campaign
   * @param medium
   * @param position
   *          can pass in null if not interested
   * @return the referrer
   */
  public static String buildReferrer(String campaign, String medium, Integer position) {
    // buildReferrer("Offer", "app", 2) gives
    // "&referrer=utm_source%3DIxnerenAds_v6%26utm_medium%3Dapp%26utm_campaign%3DOffer%26utm_content%3D2".
    // Percent-encoding keeps the inner pairs inside the single referrer parameter.
    String referrer = "&referrer=utm_source%3DIxnerenAds_v6" + "%26utm_medium" + "%3D" + medium
        + "%26utm_campaign%3D" + campaign;
    if (position != null) {
      referrer += "%26utm_content%3D" + position;
    }
    return referrer;
  }

  /**
   * downloads the config file if needed
   */
  final void refreshAds() {
    // Example: a missing last_refresh_time reads as 0, so the difference is huge and a refresh
    // starts. One set 25 hours ago exceeds a_day (86,400,000 ms) and refreshes; one set 23 hours
    // ago does not.
    long now = System.currentTimeMillis();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    final long lastRefreshTime = prefs.getLong("last_refresh_time", 0L);
    long a_day = 1000L * 60 * 60 * 24;

    boolean shouldRefresh = debugMode || ads == null || now - lastRefreshTime > a_day;
    if (!shouldRefresh) {
      Logger2.logError("IxnerenAds", "No need to refresh ads");
    } else {
      try {
        (new AdsDownloadTask(this)).executeOnExecutor(executor);
      } catch (Throwable t) {
        Logger2.logError("IxnerenAds", "Can't execute download ads task.", t);
      }
    }
  }
}
