/*
 * Runs app-wide setup at startup. It publishes the config's tracker through AnalyticsFactory and
 * passes any remote config defaults to RemoteConfigManager. On a background thread it records the
 * first installed version code in default shared preferences. It then starts MobileAds with the
 * config's tracking id. getFirstInstalledVersion reads the stored version back and returns -1
 * until the background write has landed.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;

public class AppInitializer {

  public static void initialize(final Context context, AnalyticsConfig analyticsConfig) {
    AnalyticsFactory.setAnalytics(analyticsConfig.getAnalytics());

    if (analyticsConfig.remoteConfigDefaults != null) {
      RemoteConfigManager.getInstance().setDefaults(analyticsConfig.remoteConfigDefaults);
    }

    // Runs at background priority so the preference read and write stay off the caller's thread.
    Thread localLowPriorityThread = new Thread() {
      public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int firstInstalledVersion = getFirstInstalledVersion(context);
        // -1 is the default that getFirstInstalledVersion returns when nothing is stored. Once a
        // version is written it is never replaced, so it keeps the version code of the first run.
        if (firstInstalledVersion == -1) {
          SharedPreferences.Editor editor = preferences.edit();
          editor.putInt("firstInstalledVersion", ActivityViews.getVersionCode(context));
          editor.apply();
        }
      }
    };
    localLowPriorityThread.start();
    
    MobileAds.initialize(context.getApplicationContext(), analyticsConfig.trackingId);
  }

  public static int getFirstInstalledVersion(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    return preferences.getInt("firstInstalledVersion", -1);
  }
}
