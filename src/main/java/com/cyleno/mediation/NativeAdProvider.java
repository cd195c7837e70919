package com.cyleno.mediation;

import android.content.Context;
import android.view.View;

public interface NativeAdProvider {

  void load(Context context);

  void destroy();

  void setListener(AdListener listener);

  /** @return null until an ad loaded */
  NativeAdData getNativeAdData();

  /** @return the network's own ad object, e.g. a com.facebook.ads.NativeAd */
  Object getProviderSpecificNativeAdInstance();

  String getProviderSpecificSlotId();

  void registerView(View view);

  void unregisterView();

  void reportImpression();
}
