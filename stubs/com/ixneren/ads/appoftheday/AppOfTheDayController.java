// Stand-in for the "app of the day" ad feed, a service that can't be had here: nothing is ever loaded.
package com.ixneren.ads.appoftheday;

import android.app.Activity;
import android.content.Context;

import com.ixneren.common.android.Analytics;

/**
 * The "app of the day" banner card. No app-of-the-day feed can be had here, so nothing is ever
 * loaded and the card is not shown.
 */
public class AppOfTheDayController {
  private static AppOfTheDayController instance;
  private final Context context;

  private AppOfTheDayController(Context context) {
    this.context = context.getApplicationContext();
  }

  public static AppOfTheDayController getInstance(Context context) {
    if (instance == null) {
      instance = new AppOfTheDayController(context);
    }
    return instance;
  }

  public boolean isLoaded() {
    return false;
  }

  public int getBannerResourceId() {
    return 0;
  }

  public void trackBannerShow() {
    Analytics.getInstance(context).sendAdsEvent("AppOfTheDay", "Shown", null, null);
  }

  public void trackBannerClick() {
    Analytics.getInstance(context).sendAdsEvent("AppOfTheDay", "Clicked", null, null);
  }

  public void startAppOfTheDayActivity(Activity activity) {
  }
}
