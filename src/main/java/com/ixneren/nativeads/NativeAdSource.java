package com.ixneren.nativeads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.ixneren.common.android.Logger2;

/**
 * Loads one Facebook native ad for a placement as soon as it is created, and hands it out once it
 * has loaded.
 */
public class NativeAdSource implements AdListener {
  private static final String TAG = NativeAdSource.class.getSimpleName();

  private final NativeAd nativeAd;
  private boolean loaded = false;

  public NativeAdSource(Context context, String placementId) {
    nativeAd = new NativeAd(context, placementId);
    nativeAd.setAdListener(this);
    nativeAd.loadAd();
  }

  /**
   * Null until the ad has loaded, and for good when loading failed.
   */
  public NativeAd getNativeAd() {
    return loaded ? nativeAd : null;
  }

  @Override
  public void onError(Ad ad, AdError error) {
    Logger2.logWarn(TAG, "Error loading FB ad: " + error.getErrorMessage());
  }

  @Override
  public void onAdLoaded(Ad ad) {
    loaded = true;
  }

  @Override
  public void onAdClicked(Ad ad) {
  }
}
