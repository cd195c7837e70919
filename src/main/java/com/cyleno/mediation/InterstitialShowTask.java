/*
 * Shows the interstitial, then clears its loaded flag so the next load task fetches a new ad; if
 * showing throws, the flag stays set and the error is reported.
 */
package com.cyleno.mediation;

import com.cyleno.common.android.ErrorReporter;
import com.cyleno.common.android.Logger;

class InterstitialShowTask implements Runnable {
  final Interstitial interstitial;

  InterstitialShowTask(Interstitial interstitial) {
    this.interstitial = interstitial;
  }

  @Override
  public void run() {
    try {
      Logger.debug();
      interstitial.provider.showInterstitial(interstitial.context);
      interstitial.loaded.set(false);
    } catch (Throwable t) {
      Logger.debug("error: ", t);
      ErrorReporter.getInstance().report(t);
    }
  }
}
