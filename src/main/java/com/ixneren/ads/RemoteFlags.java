/*
 * Reads each FlagKey's value from remote config by its key string; isEnabled treats a null or
 * empty value as off.
 */
package com.ixneren.ads;

import com.ixneren.common.TextUtils;
import com.ixneren.common.android.RemoteConfigManager;

/**
 * Reads the ads flags from remote config.
 */
public class RemoteFlags {
  public static String getString(FlagKey flag) {
    return RemoteConfigManager.getInstance().getString(flag.getKey());
  }

  public static boolean isEnabled(FlagKey flag) {
    return !TextUtils.isNullOrEmpty(getString(flag));
  }
}
