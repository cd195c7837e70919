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
