// Stand-in for Firebase Remote Config, which can't be had here; only the members the project calls.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config, which can't be had here: it answers the defaults the code
 * sets, and a fetch fails because there is no config server. Only the members the project calls.
 */
public class FirebaseRemoteConfig {
  private static FirebaseRemoteConfig instance;
  private final Map<String, Object> defaults = new HashMap<String, Object>();
  private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();

  public static synchronized FirebaseRemoteConfig getInstance() {
    if (instance == null) {
      instance = new FirebaseRemoteConfig();
    }
    return instance;
  }

  public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    info.settings = settings;
  }

  public void setDefaults(Map<String, Object> defaults) {
    this.defaults.clear();
    this.defaults.putAll(defaults);
  }

  public FirebaseRemoteConfigInfo getInfo() {
    return info;
  }

  public Task<Void> fetch(long cacheExpirationSeconds) {
    return Task.forException(new IOException("no remote config server in this build"));
  }

  public boolean activateFetched() {
    return false;
  }

  public String getString(String key) {
    Object value = defaults.get(key);
    return value == null ? "" : String.valueOf(value);
  }

  public long getLong(String key) {
    try {
      return Long.parseLong(getString(key).trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public boolean getBoolean(String key) {
    return Boolean.parseBoolean(getString(key).trim());
  }
}
