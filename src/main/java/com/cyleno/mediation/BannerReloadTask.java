/*
 * Reloads a banner by calling load with the stored activity, but only when the provider already
 * holds instructions; otherwise it only logs.
 */
package com.cyleno.mediation;

import android.app.Activity;

import com.cyleno.common.android.Logger;

class BannerReloadTask implements Runnable {

  final MediatedBannerProvider bannerProvider;
  final Activity activity;

  BannerReloadTask(MediatedBannerProvider bannerProvider, Activity activity) {
    this.bannerProvider = bannerProvider;
    this.activity = activity;
  }

  @Override
  public void run() {
    // The cast requires any non-null instructions object to implement BannerRefreshable, or run
    // throws ClassCastException.
    BannerRefreshable refresh = (BannerRefreshable) bannerProvider.instructions;
    if (refresh != null) {
      Logger.debug("Refreshing banner");
      bannerProvider.load(activity);
    } else {
      Logger.debug("No provider, not refreshing banner.");
    }
  }
}
