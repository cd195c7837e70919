/*
 * Decides, offer by offer, whether to drop an offer, and returns true for the offers it filters.
 * It filters offers that need a newer Android SDK than the device, offers with anchor apps of
 * which none is installed, and offers whose package is already installed. The checks run in that
 * order and stop at the first one that filters.
 */
package com.ixneren.ads.lib;

import android.content.Context;
import android.os.Build;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;

class CompatibilityOfferFilter implements OfferFilter {
  final AdsManager adsManager;
  private int sdkVersion;

  public CompatibilityOfferFilter(AdsManager adsManager, Context context) {
    this.adsManager = adsManager;
    sdkVersion = Build.VERSION.SDK_INT;
  }

  @Override
  public boolean accept(Offer o) {
    boolean result = false;
    try {
      int minVersion = o.getMinAndroidVersion();
      String offerId = o.getId();
      // Example: minAndroidVersion 21 on a device with SDK_INT 19 is filtered; 19 on 19 goes on to
      // the next checks.
      if (minVersion > sdkVersion) {
        // not compatible
        result = true;
        Logger2.logError("IxnerenAds", "filtering incompatible vesion: " + offerId
            + " requires: " + minVersion + " found: " + sdkVersion);
      } else {

        String[] anchorApps = o.getAnchorApps();
        // A null or empty anchor list imposes no condition; otherwise one installed anchor is
        // enough to keep the offer.
        if (anchorApps != null && anchorApps.length > 0) {
          boolean anchorIsInstalled = false;
          for (String anchorPackage : anchorApps) {
            if (ActivityViews.isPackageInstalled(adsManager.context, anchorPackage)) {
              anchorIsInstalled = true;
              break;
            }
          }

          if (!anchorIsInstalled) {
            result = true;
            Logger2.logError("IxnerenAds", "filtering no anchor apps found for: " + offerId);
          }
        }

        // An id starting with "." is relative to com.ixneren, so ".foo" becomes "com.ixneren.foo".
        if (!result && offerId.charAt(0)=='.') {
          offerId = "com.ixneren" + offerId;
        }
        
        if (!result && ActivityViews.isPackageInstalled(adsManager.context, offerId)) {
          result = true;
          Logger2.logError("IxnerenAds", "filtering already installed: " + offerId);
        }
      }
    } catch (Throwable t) {
      Logger.getSink().logError(t);
      Logger2.logError("IxnerenAds", "unexpected throwable: ", t);
      Logger2.setEnabled(false);
    }
    return result;
  }
}
