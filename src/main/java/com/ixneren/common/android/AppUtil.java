package com.ixneren.common.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the build of the app.
 */
public class AppUtil {

  /**
   * The store this build is made for, from the manifest meta-data "store" (e.g. "SMSNG" for the
   * Samsung store); empty when the manifest names none.
   */
  public static String getStoreName(Context context) {
    try {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      if (info.metaData != null && info.metaData.getString("store") != null) {
        return info.metaData.getString("store");
      }
    } catch (PackageManager.NameNotFoundException e) {
      Logger.getSink().logError(e);
    }
    return "";
  }
}
