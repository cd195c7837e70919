package com.ixneren.common.android;

public class DevSettings {
  /**
   * Always returns false: this is a release build.
   */
  public static boolean isDevBuild() {
    return false;
  }
}
