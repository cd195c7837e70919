// Stand-in for Google Analytics, which can't be had here; only the members the project calls.
package com.google.android.gms.analytics;

/**
 * Stand-in for the Google Analytics logger: keeps the level it is given.
 */
public class Logger {
  private int logLevel;

  public void setLogLevel(int level) {
    logLevel = level;
  }
}
