/*
 * Loads the interstitial's provider unless the interstitial is already loaded, re-attaching the
 * interstitial as listener on every run, even when loading is skipped.
 */
package com.cyleno.mediation;

import com.cyleno.common.android.Logger;

class InterstitialLoadTask implements Runnable {
  final Interstitial interstitial;

  InterstitialLoadTask(Interstitial interstitial) {
    this.interstitial = interstitial;
  }

  @Override
  public void run() {
    interstitial.provider.setListener(interstitial);
    if (!interstitial.loaded.get()) {
      interstitial.provider.load(interstitial.context);
    } else {
      Logger.debug("Already loaded, not-reloading");
    }
  }
}
