package com.cyleno.mediation;

import android.content.Context;

public interface InterstitialProvider {

  void load(Context context);

  /** @return whether an ad was shown */
  boolean showInterstitial(Context context);

  void destroy();

  void setListener(AdListener listener);
}
