/*
 * Public entry point for showing ads and tracking incentivized installs. initApp builds the single
 * instance, which creates the AdsManager, starts IncentivesLoader and registers itself for
 * package-added broadcasts. The has and show methods query the manager's current AvailableAds and
 * start OfferWallActivity, FullScreenOfferActivity or IncentivizedDownloadActivity. Packages
 * recorded by trackInstallation are kept in offeredPackages and in SharedPreferences, and
 * installing one of them is reported to Analytics at most once per package and once per process.
 * The deprecated maybeShow variants throttle displays through time stamps stored in
 * SharedPreferences.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixneren.common.Proguard;
import com.ixneren.common.StringUtils;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.Analytics;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.RemoteConfigManager;

import java.util.List;
import java.util.Set;

/**
 * Show ads dialogs
 * 
 */
public class IxnerenAds extends BroadcastReceiver implements Proguard.KeepMethods {
  private static IxnerenAds instance;
  /**
   * Once any incentivized install is reported, further reports are skipped for the rest of the
   * process, even for other packages.
   */
  private static boolean reportedInstallation = false;
  
  private AdsManager adsManager;
  /**
   * Declared volatile because IncentivesLoader assigns it from its own thread; it is null until
   * that thread has run.
   */
  volatile Set<String> offeredPackages;
  
  /**
   * Set by showIncentivisedOffer and run from onReceive each time an offered package is installed;
   * nothing clears it after it runs.
   */
  private Runnable incentiveCallback;

  public static void initApp(Context context) {
    // get() returns null until this has run.
    instance = new IxnerenAds(context);
  }

  /**
   * Alternating key and value pairs. 14400000 ms is 4 hours. The base URL and file name are read
   * by AdsConfigLoader.
   */
  public static String[] getRemoteConfigDefaultValues() {
    return new String[] {
        "ixnerenAds_minTimeBetweenDisplay", String.valueOf(14400000L),
        "ixnerenAds_filename","ads_v6.cfg",
        "ixnerenAds_baseUrl", "https://ads-config.example/",
        };
  }

  public IxnerenAds(Context context) {
    // AdsManager's constructor creates a Handler, so this constructor also needs a thread with a
    // Looper.
    adsManager = new AdsManager(context);
    
    new IncentivesLoader(this, "Deserialize incentives", context).start();
    
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
    filter.addDataScheme("package");
    // Package broadcasts carry their data as a package: URI, and an IntentFilter with no data
    // scheme does not match intents that have data, so the scheme is required.
    context.registerReceiver(this, filter);

  }

  public static IxnerenAds get() {
    return instance;
  }

  @Deprecated
  public boolean maybeShowOfferWall(Context context) {
    return hasOfferWall() && maybeShow(context, "last_wall_show",
        getMinTimeBetweenDisplays(), OfferWallActivity.class);
  }
  
  public boolean hasOfferWall() {
    AvailableAds ads = adsManager.getAds();
    return ads.hasOfferWall();
  }

  public boolean showOfferWall(Context context, Runnable callback) {
    boolean result = false;
    if (hasOfferWall()) {
      Intent intent = new Intent(context, OfferWallActivity.class);
      // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, which
      // Android otherwise rejects.
      if (!(context instanceof Activity)) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      // The callback reaches the activity through its static field, not through the Intent.
      OfferWallActivity.setFinishCallback(callback);
      context.startActivity(intent);
      result = true;
    }
    return result;
  }
  
  public boolean showOfferWall(Context context) {
    return showOfferWall(context, null);
  }
  

  @Deprecated
  public boolean maybeShowFullScreenOffer(Context context) {
    return hasFullScreenOffer() && maybeShow(context,
        "last_fs_show", getMinTimeBetweenDisplays(),
        FullScreenOfferActivity.class);
  }

  public boolean hasFullScreenOffer() {
    AvailableAds ads = adsManager.getAds();
    return ads.hasFullScreenOffers();
  }

  public boolean showFullScreenOffer(Context context, Runnable callback) {
    boolean result = false;
    if (hasFullScreenOffer()) {
      Intent intent = new Intent(context, FullScreenOfferActivity.class);
      if (!(context instanceof Activity)) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      FullScreenOfferActivity.setFinishCallback(callback);
      context.startActivity(intent);
      result = true;
    }
    return result;
  }
  
  public boolean showFullScreenOffer(Context context) {
    return showFullScreenOffer(context, null);
  }
  
  public boolean hasIncentivisedOffer(Context context) {
    // Returns false once any offered package is installed; that check also reports the install.
    return !wasIncentivizedDownloadInstalled(context) && adsManager.getAds().hasIncentivizedDownloadOffers();
  }
  
  public boolean showIncentivisedOffer(Context context, int episodeNumber, Runnable callback) {
    boolean result = false;
    // Unlike hasIncentivisedOffer, this does not check for an earlier install.
    if (adsManager.getAds().hasIncentivizedDownloadOffers()) {
      Intent intent = new Intent(context, IncentivizedDownloadActivity.class);
      // "epi" carries the episode number to IncentivizedDownloadActivity.
      intent.putExtra("epi", episodeNumber);
      if (!(context instanceof Activity)) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
              
      incentiveCallback = callback;
      context.startActivity(intent);
      result = true;
    }
    return result;
  }
  
  public List<Offer> getOffers() {
    return adsManager.getAds().getOffers();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger2.setEnabled(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED));
    // For a package: URI the scheme-specific part is the package name. offeredPackages is read
    // once into a local, so a concurrent assignment cannot change it between the null check and
    // the lookup.
    String packageName = intent.getData().getSchemeSpecificPart();
    Set<String> packages = offeredPackages;
    if (packages != null && packages.contains(packageName)) {
      reportIncentivizedInstallation(context, packageName);
      if (incentiveCallback != null) {
        incentiveCallback.run();
      }
    }
  }
  
  public boolean wasIncentivizedDownloadInstalled(Context context) {
    boolean result = false;
    // A null set means IncentivesLoader has not finished, and the method returns false; otherwise
    // it stops at the first installed package and reports it.
    Set<String> packages = offeredPackages;
    if (packages == null) {
      return false;
    }
    for (String packageName : packages) {
      if ( ActivityViews.isPackageInstalled(context, packageName)) {
        reportIncentivizedInstallation(context, packageName);
        result = true;
        break;
      }
    }
    
    return result;
  }
  
  /**
   * Two guards apply: the per-process static flag and a per-package preference
   * "reported_<package>" that survives restarts. Example: installing com.a sets reported_com.a and
   * the flag, so a later install of com.b in the same process is not reported.
   */
  private static void reportIncentivizedInstallation(Context context, String packageName) {
    if (!reportedInstallation) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      String key = "reported_" + packageName;
      if (!prefs.getBoolean(key, false)) {
        Analytics analytics = Analytics.getInstance(context);
        analytics.sendAdsEvent("IncentivizedOffer", "Installed", packageName, null);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, true);
        edit.commit();
        reportedInstallation = true;
      }
    }
  }

  void trackInstallation(Context context, String packageName) {
    // Adds to the shared set and persists the whole set under incentivized_download_offered, the
    // key IncentivesLoader reads at start.
    offeredPackages.add(packageName);
    String offeredValue = StringUtils.setToString(offeredPackages);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString("incentivized_download_offered", offeredValue);
    edit.commit();
  }


  AvailableAds getAvailableAds() {
    return adsManager.getAds();
  }
  
  /**
   * Starts dialogActivityClass only when at least minTimeBetweenDisplays has passed since the time
   * stored under lastShowKey, then stores now under that key. Example: with 14400000 ms (4 h) and
   * a last show 3 h ago nothing is shown, while 4 h or more shows it. A missing key reads as 0, so
   * the first call shows.
   */
  private static boolean maybeShow(final Context context, String lastShowKey,
      long minTimeBetweenDisplays, Class<?> dialogActivityClass) {
    boolean result = false;
    long now = System.currentTimeMillis();
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(context);
    final long lastShowTime = prefs.getLong(lastShowKey, 0L);

    if (now - lastShowTime >= minTimeBetweenDisplays) {
      Intent intent = new Intent(context, dialogActivityClass);
      if (!(context instanceof Activity)) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
      prefs.edit().putLong(lastShowKey, now).commit();
      result = true;
    } else {
      Logger2.logError("IxnerenAds",
          "Not showing " + dialogActivityClass.getName() + " dialog.");
    }
    return result;
  }

  private static long getMinTimeBetweenDisplays() {
    // This default is used when RemoteConfigManager throws and matches the 4-hour value in
    // getRemoteConfigDefaultValues.
    long result=14400000L;
    try {
      RemoteConfigManager rm = RemoteConfigManager.getInstance();
      result = rm.getLong("ixnerenAds_minTimeBetweenDisplay");
    } catch (Throwable t) {
      Logger2.logError("IxnerenAds", "Error getting config value: ", t);
    }
    return result;
  }

}
