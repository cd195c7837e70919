/*
 * Lazily sets up Firebase Remote Config and serves typed values. Until setup succeeds, it falls
 * back to string defaults supplied locally. Every getter first runs ensureInitialized. The first
 * successful run applies settings, registers the defaults and starts a fetch; later runs start a
 * new fetch once more than 12 hours have passed. If FirebaseRemoteConfig cannot be obtained,
 * initialized stays false and getters parse the defaults themselves.
 */
package com.ixneren.common.android;

import android.text.format.DateUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.ixneren.common.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages the configured values in the firebase console.
 */
public class RemoteConfigManager {
  static final String TAG = RemoteConfigManager.class.getSimpleName();
  /**
   * Returned by getStringSet whenever parsing yields null; the same set object is handed out on
   * every such call.
   */
  private final static Set<String> emptySet = new HashSet<String>();

  private static RemoteConfigManager instance;
  /**
   * Holds only String values from setDefaults, which the fallback getters cast and parse. For a
   * missing key, getLong and getInt throw NumberFormatException, getBoolean returns false and
   * getString returns null.
   */
  private Map<String, Object> overrides;
  private AtomicBoolean initialized = new AtomicBoolean();

  // Need to keep the date to see if refresh is needed.
  private long lastFetchTime;

  private RemoteConfigManager() {
    overrides = new HashMap<String, Object>();
  }

  public static RemoteConfigManager getInstance() {
    if (instance == null) {
      instance = new RemoteConfigManager();
    }
    return instance;
  }

  // Sets the default values, given as key/value pairs.
  public void setDefaults(String[]... defaultKeyValPairs) {
    Map<String, Object> defaults = new HashMap<String, Object>();
    for(String[] kvPairs : defaultKeyValPairs) {
      int n = kvPairs.length;
      for (int i=0; i < n; i+=2) {
        defaults.put(kvPairs[i], kvPairs[i+1]);
      }
    }
    overrides = defaults;
  }

  private void ensureInitialized() {
    if (!initialized.get()) {
      FirebaseRemoteConfig remoteConfig = null;
      try {
        remoteConfig = FirebaseRemoteConfig.getInstance();
      } catch (Throwable t) {
        Logger.getSink().logError(t);
        return;
      }

      applySettings(remoteConfig, overrides);
      remoteConfig.setDefaults(overrides);
      // The flag is set before the fetch starts, so getters switch to Firebase at once. They
      // return the registered defaults until a fetched config is activated.
      initialized.set(true);
      fetchConfig();
    } else {
      // 12 * HOUR_IN_MILLIS is 43,200,000 ms. A refetch starts only on getter calls made more than
      // that long after lastFetchTime.
      if ((System.currentTimeMillis() - lastFetchTime) > 12 * DateUtils.HOUR_IN_MILLIS) {
        fetchConfig();
      }
    }
  }

  private void applySettings(FirebaseRemoteConfig remoteConfig, Map<String, Object> overrides) {
    FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
        .setDeveloperModeEnabled(false)
        .build();
    remoteConfig.setConfigSettings(settings);
  }

  // Fetches the config on a background thread after a short delay.
  private synchronized void fetchConfig() {
    // Stamped before the delayed fetch runs. Getter calls within the next 12 hours therefore start
    // no further fetch, even if this one fails.
    lastFetchTime = System.currentTimeMillis();
    final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    // The cache expires twice a day, or immediately in developer mode; fetch takes seconds.
    final long cacheExpiration = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()
        ? 0 : 12 * DateUtils.HOUR_IN_MILLIS / 1000;

    Logger2.logError(TAG, "Fetching configuration");
    new Thread(){
      @Override
      public void run() {
        try {
          // An interrupt is only logged, and the fetch then proceeds without the delay.
          sleep(1500); // wait a jiffy before fetching
        } catch (InterruptedException ignored) {
          Logger2.logError2(TAG, "Interrupted while delaying before fetch config");
        }
        remoteConfig.fetch(cacheExpiration)
            .addOnSuccessListener(new OnSuccessListener<Void>() {
              @Override
              public void onSuccess(Void aVoid) {
                Logger2.logInfo();
                // Once the config is successfully fetched it must be activated before newly fetched
                // values are returned.
                remoteConfig.activateFetched();
                Logger2.logError(TAG, "Firebase remote config fetched and activated");
              }
            })
            .addOnFailureListener(new OnFailureListener() {
              @Override
              public void onFailure(Exception exception) {
                Logger2.logInfo();
                Logger2.logWarn(TAG, "Error fetching config: " + exception.getMessage());
              }
            });
      }
    }.start();
  }


  public long getLong(String key) {
    ensureLoaded(key);
    return !initialized.get() ? Long.parseLong((String) overrides.get(key)) : FirebaseRemoteConfig.getInstance().getLong(key);
  }

  public String getString(String key) {
    ensureLoaded(key);
    return !initialized.get() ? (String) overrides.get(key) : FirebaseRemoteConfig.getInstance().getString(key);
  }

  public boolean getBoolean(String key) {
    ensureLoaded(key);
    return !initialized.get() ? Boolean.parseBoolean((String) overrides.get(key)) : FirebaseRemoteConfig.getInstance().getBoolean(key);
  }

  public int getInt(String key) {
    ensureLoaded(key);
    return !initialized.get() ? Integer.parseInt((String) overrides.get(key), 10) : (int) FirebaseRemoteConfig.getInstance().getLong(key);
  }

  public Set<String> getStringSet(String key) {
    ensureLoaded(key);
    Set<String> result = StringUtils.stringToSet(!initialized.get() ? (String) overrides.get(key) : FirebaseRemoteConfig.getInstance().getString(key));
    return result == null ? emptySet : result;
  }

  private void ensureLoaded(String key) {
    ensureInitialized();
  }
}
