/*
 * The key read here, incentivized_download_offered, is the one IxnerenAds.trackInstallation
 * writes. Until run finishes the field stays null, and IxnerenAds checks for null before reading
 * it.
 */
package com.ixneren.ads.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixneren.common.StringUtils;

import java.util.HashSet;

/**
 * Loads the persisted set of offered packages off the main thread into IxnerenAds.offeredPackages.
 */
class IncentivesLoader extends Thread{
  final IxnerenAds ads;
  final Context context;
  
  
  IncentivesLoader(IxnerenAds ads, String name, Context context) {
    super(name);
    this.ads = ads;
    this.context = context;
  }
  
  @Override
  public void run() {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST );
    
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    String offeredValue = prefs.getString("incentivized_download_offered", "");
    ads.offeredPackages = StringUtils.stringToSet(offeredValue);
    // A null set from stringToSet is replaced by an empty HashSet, so later reads and
    // trackInstallation's add have a set to work on.
    if (ads.offeredPackages==null) {
      ads.offeredPackages = new HashSet<String>();
    }
  }
}
