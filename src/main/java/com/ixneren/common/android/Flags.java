package com.ixneren.common.android;

/**
 * Process-wide boolean switches, read from the system properties of the same name.
 */
public class Flags {
  private static final Flags instance = new Flags();

  public static Flags getInstance() {
    return instance;
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }
}
