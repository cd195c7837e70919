/*
 * Both feature switches are hard-wired off and return false.
 */
package com.ixneren.common.android;

public class FeatureGate {
  public static boolean isFeatureEnabled() {
    return false;
  }

  public static boolean isOtherFeatureEnabled() {
    return false;
  }
}
