/*
 * Trial switch that is hard-wired off: isEnabled returns false.
 */
package com.ixneren.common.android;

public class TrialGate {
  public static boolean isEnabled() {
    return false;
  }
}
