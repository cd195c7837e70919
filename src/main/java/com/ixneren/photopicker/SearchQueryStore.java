/*
 * Remembers the last image-search query and the time it was set, loaded once from stored
 * preferences into a single process-wide instance. setQuery changes only memory; save or saveAsync
 * writes both values back. The class also maps a screen name to a descriptor name taken from
 * remote configuration.
 */
package com.ixneren.photopicker;

import android.content.Context;

import com.ixneren.common.StringUtils;
import com.ixneren.common.TextUtils;
import com.ixneren.common.android.RemoteConfigManager;
import com.ixneren.common.android.encryptedprefs.EncryptedPreferences;
import com.ixneren.common.android.encryptedprefs.ObfuscatedPreferences;

import java.util.Map;

public class SearchQueryStore {
  private long queryTime;
  private String lastQuery;
  private Context context;

  private static SearchQueryStore instance;
  private SearchQueryStore(Context context) {
    this.context = context;
    ObfuscatedPreferences prefs = EncryptedPreferences.getPreferences(context);
    lastQuery = prefs.getString("com.ixneren.photopicker.lsq", null);
    queryTime = prefs.getLong("com.ixneren.photopicker.lsqt", 0);
  }

  public static SearchQueryStore getInstance(Context context) {
    if (instance == null) {
      // Keeps the application context, so the instance holds no activity.
      instance = new SearchQueryStore(context.getApplicationContext());
    }

    return instance;
  }

  /**
   * Each call starts a new thread. save is synchronized, so overlapping writes run one at a time,
   * each storing whatever the fields hold when it runs.
   */
  public void saveAsync() {
    Thread thread = new Thread() {
      public void run() {
        save();
      }
    };

    thread.start();
  }

  public synchronized void save() {
    ObfuscatedPreferences prefs = EncryptedPreferences.getPreferences(context);
    prefs.setString("com.ixneren.photopicker.lsq", lastQuery);
    prefs.setLong("com.ixneren.photopicker.lsqt", queryTime);
    prefs.commit();
  }

  /**
   * Get last query if it is less than a week old, null otherwise
   */
  public String getQuery() {
    // Query expires after a week
    if (queryTime < System.currentTimeMillis() - 1000l*60*60*24*7) {
      // Example: a query set eight days ago falls outside the 604,800,000 ms window and is dropped
      // from memory, so the next save stores null. A queryTime of 0 from an empty store always
      // expires.
      lastQuery = null;
    }
    return lastQuery;
  }

  public void setQuery(String query) {
    this.lastQuery = query;
    this.queryTime = System.currentTimeMillis();
  }

  public String lookupDescriptorName(String screenName) {
    String files = RemoteConfigManager.getInstance().getString("customImagesDescriptorFileNames");
    if (!TextUtils.isNullOrEmpty(files)) {
      Map<String, String> mapping = StringUtils.parseMap(files);
      String descriptorName = mapping.get(screenName);
      if (descriptorName != null) {
        return descriptorName;
      }
    }

    return screenName;
  }
}
