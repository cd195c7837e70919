package com.ixneren.photosuite;

import android.content.res.Resources;

/**
 * Facts about the device the suite runs on.
 */
public class DeviceInfo {
  /**
   * A tablet is a screen whose shorter side is at least 600 dp.
   */
  public static boolean isTablet() {
    return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
  }
}
