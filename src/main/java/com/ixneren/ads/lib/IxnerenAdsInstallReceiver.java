/*
 * Handles the install referrer broadcast. It first sends an ApplicationInstall event with the
 * device country, then parses the referrer extra into utm key/value pairs. When utm_source starts
 * with IxnerenAds, it sends an Installed event for the campaign and a Convertion event for the
 * medium. Any throwable is caught and logged.
 */
package com.ixneren.ads.lib;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.ixneren.common.TextUtils;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.Analytics;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.OnInstallReceiver;

import java.util.HashMap;

/**
 * Tracking of receiving android market IxnerenAds
 */
public class IxnerenAdsInstallReceiver extends OnInstallReceiver {
  private static final String TAG = IxnerenAdsInstallReceiver.class.getSimpleName();
  private Analytics analytics;

  @Override
  public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
    try {
      
      final String target = ActivityViews.getPackageName(context);

      analytics = Analytics.getInstance(context);
      Configuration config = context.getResources().getConfiguration();
      // Sent before the null-intent check, so it is recorded even when no referrer data arrives.
      analytics.sendAdsEvent("ApplicationInstall", target, config.locale.getCountry(), null);

      if (intent == null) {
        Logger2.logError(TAG, "No intent received");
        return;
      }

      String referrer = intent.getStringExtra("referrer");
      analytics.sendCampaignScreenView(referrer);

      HashMap<String, String> values = new HashMap<String, String>();
      if (referrer != null) {
        // HTML-escaped ampersands are normalized. Both raw and percent-encoded separators are
        // split, matching buildReferrer. "utm_source%3DIxnerenAds_v6%26utm_medium%3Dapp" gives
        // {utm_source=IxnerenAds_v6, utm_medium=app}.
        referrer = referrer.replaceAll("&amp;", "&");
        String[] params = referrer.split("%26|&");
        for (String p : params) {
          String[] pair = p.split("%3D|=");
          // Parsing stops at the first piece that is not exactly one key and one value, so any
          // later pairs are dropped. For example, "a=1&b&c=3" yields only {a=1}.
          if (pair.length != 2) {
            break;
          }
          // Only %20 is decoded in values; other percent escapes stay as received.
          values.put(pair[0], pair[1].replaceAll("%20", " "));
        }
      }

      Logger2.logError(TAG, "extracted: " + values.toString());

      final String source = values.get("utm_source");
      // Only referrers whose source starts with "IxnerenAds" are tracked.
      if ((!TextUtils.isNullOrEmpty(source)) && source.startsWith("IxnerenAds")) {

        // utm_content carries the offer-wall position set by buildReferrer, for example 2. A
        // missing or non-numeric value leaves code null, because parseLong throws
        // NumberFormatException for both.
        Long code = null;
        try {
          code = Long.parseLong(values.get("utm_content"));
        } catch (NumberFormatException e) {
          // Nothing to do here.
        }

        String campaign = values.get("utm_campaign");

        Logger2.logError(TAG, String.format("tracking: %s, Installed, %s, %d", campaign, target,
            code));
        analytics.sendAdsEvent(campaign, "Installed", target, code);

        String medium = values.get("utm_medium");
        Logger2.logError(TAG, String.format("tracking: Convertions, %s, %s", medium, target));
        analytics.sendAdsEvent("Convertion", medium, target, null);
      }
    } catch (Throwable t) {
      Logger.getSink().logError(t);
      Logger2.logError("Ixneren_install", "error:", t);
    }
  }

}
