package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Mobile Ads, which can't be had here. Only the members the project calls.
 */
public class MobileAds {
  public static void initialize(Context context, String applicationId) {
    Log.i("MobileAdsStandIn", "initialize " + applicationId);
  }
}
