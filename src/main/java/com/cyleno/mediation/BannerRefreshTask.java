/*
 * Timer task that, on each scheduled run, asks its MediatedBannerProvider to refresh the banner.
 */
package com.cyleno.mediation;

import java.util.TimerTask;

class BannerRefreshTask extends TimerTask {

  final MediatedBannerProvider bannerProvider;


  BannerRefreshTask(MediatedBannerProvider bannerProvider) {
    this.bannerProvider = bannerProvider;
  }

  @Override public void run() {
    bannerProvider.refreshBanner();
  }
}
