package com.ixneren.ads;

import com.ixneren.ads.lib.AdBanner;

import java.util.EnumSet;
import java.util.Set;

/**
 * Which kinds of ads are shown. Removing ads turns every kind off; banners are also hidden or
 * shown on their own.
 */
public class AdsConfig {
  private static boolean adsDisabled = false;
  private static final Set<AdType> hiddenTypes = EnumSet.noneOf(AdType.class);

  public static boolean isEnabled(AdType type) {
    return !adsDisabled && !hiddenTypes.contains(type);
  }

  public static void disableAds() {
    adsDisabled = true;
    refresh();
  }

  public static void hideBanners() {
    showBanner(AdType.BANNER, false);
  }

  public static void showBanner(AdType type, boolean show) {
    if (show) {
      hiddenTypes.remove(type);
    } else {
      hiddenTypes.add(type);
    }
    refresh();
  }

  /**
   * Applies the current config to the banners on screen.
   */
  public static void refresh() {
    AdBanner.updateAll();
  }
}
