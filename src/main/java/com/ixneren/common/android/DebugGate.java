/*
 * Debug switch that is hard-wired off: isEnabled returns false.
 */
package com.ixneren.common.android;

public class DebugGate {
  public static boolean isEnabled() {
    return false;
  }
}
