// Stand-in for the Facebook core SDK, which can't be had here; only the members the project calls.
package com.facebook;

/**
 * Stand-in for the Facebook core SDK, which can't be had here. Only the members the project calls.
 */
public final class FacebookSdk {
  public static void setIsDebugEnabled(boolean enabled) {
  }

  /** The real SDK initialises itself when the app starts; so is the stand-in, always. */
  public static boolean isInitialized() {
    return true;
  }
}
