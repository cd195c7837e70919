/*
 * Sets the shared banner configuration from app state and screen shape, then creates banners for
 * an activity. A rated app hides banners; otherwise the banner is shown with a flag that depends
 * on orientation and device type.
 */
package com.ixneren.photosuite.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.ixneren.ads.AdType;
import com.ixneren.ads.AdsConfig;
import com.ixneren.ads.lib.AdBanner;
import com.ixneren.photosuite.PhotoSuitePrefs;
import com.ixneren.photosuite.DeviceInfo;

public class BannerAds {
  private static final String TAG = BannerAds.class.getSimpleName();

  public static AdBanner loadBanner(Activity activity) {
    updateBanner(activity);
    return AdBanner.create(activity);
  }

  public static void updateBanner(Context ctx) {
    if (PhotoSuitePrefs.getInstance(ctx).isRatedApp()) {
      AdsConfig.hideBanners();

      return;
    }

    Resources r = ctx.getResources();
    if (r != null) {
      // True in portrait, and also on tablets in landscape; only a phone in landscape gets false.
      boolean isPortrait =
          r.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
              || DeviceInfo.isTablet();

      if (isPortrait) {
        AdsConfig.showBanner(AdType.BANNER, true);
      } else {
        AdsConfig.showBanner(AdType.BANNER, false);
      }
    }
  }
}
