/*
 * Interstitial side of mediation. load starts the background instructions download through
 * loadInBackground; showInterstitial and destroy forward to the MediationInstructions held in
 * instructions, once they are there.
 */
package com.cyleno.mediation;

import android.content.Context;

import com.cyleno.common.android.Logger;
import com.cyleno.common.android.Proguard;

/**
 * Forwards interstitial calls to the provider chosen by the downloaded mediation instructions.
 */
public class MediatedInterstitialProvider extends AbstractMediatedProvider implements InterstitialProvider, Proguard.KeepMethods {

  public MediatedInterstitialProvider(Context context, String slotId) {
    super(context, slotId);
  }

  @Override
  public void load(Context context) {
    loadInBackground(context);
  }

  @Override
  public boolean showInterstitial(Context context) {
    InterstitialProvider provider = (InterstitialProvider) instructions;
    // While a download is in progress, or before any instructions arrived, showing is refused with
    // false.
    if (loading.get() || provider == null) {
      Logger.error("called but no provider");
      return false;
    }
    return provider.showInterstitial(context);
  }

  @Override
  public void destroy() {
    Logger.info(slotId);
    if (instructions != null) { instructions.destroy(); }
  }
}
