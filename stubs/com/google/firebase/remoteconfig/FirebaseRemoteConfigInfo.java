// Stand-in for Firebase Remote Config, which can't be had here; only the members the project calls.
package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's info: the settings last given.
 */
public class FirebaseRemoteConfigInfo {
  FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

  public FirebaseRemoteConfigSettings getConfigSettings() {
    return settings;
  }
}
