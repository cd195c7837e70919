/*
 * Holds the suite's user preferences in memory as a single lazily created instance, backed by the
 * private SharedPreferences file "photosuite". The constructor loads every stored value into
 * fields. Setters and mark methods change only those fields; nothing reaches storage until save()
 * writes all of them in one commit, or saveAsync() does so on a new thread. Most accessors lock
 * the instance, the same monitor the loading block and save() use. The three size and interstitial
 * getters read remote config instead of the file.
 */
package com.ixneren.photosuite;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.common.UsageTokens;
import com.ixneren.common.android.RemoteConfigManager;

public class PhotoSuitePrefs {
  private static final String tag = PhotoSuitePrefs.class.getSimpleName();

  /**
   * Created on the first getInstance call and reused after that.
   */
  private static PhotoSuitePrefs instance;

  private Context context;

  /**
   * The keys below are short codes; renaming one makes the value already stored under the old key
   * unreachable.
   */
  private static final String PREFS_NAME = "photosuite";
  private static final String PREF_TIMESTAMPS = "ts";
  private static final String PREF_HAS_RATED_APP = "hra";
  private static final String PREF_INSTALL_TIME = "ins";
  private static final String PREF_UPGRADE_PROMPT_SHOWN = "upr";
  private static final String PREF_DISABLE_UPSPEED_DUD = "dud";
  private static final String PREF_USE_HD_MASTER_RESOLUTION = "uhdmr";
  private static final String PREF_USE_EXTENDED_TEMPLATES = "uhet";
  private static final String PREF_QUEUED_ID_LIST = "qidl";
  private static final String PREF_PROMO_TIPS_ENABLED = "ppt";

  boolean upgradePromptShown;
  long installTime;
  boolean hasRatedApp;
  boolean defaultEnabled;
  boolean useHdExport;
  boolean useExtendedTemplates;
  String queuedIdList;
  boolean promoTipsEnabled;
  UsageTokens timestamps;

  /**
   * Stored values are read before the constructor returns, so no accessor sees the fields before
   * they are loaded.
   */
  private PhotoSuitePrefs(Context c) {
    // Only the application context is kept, so this long-lived instance does not hold on to an
    // Activity.
    context = c.getApplicationContext();
    final SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME,
        Context.MODE_PRIVATE);

    (new Thread() {
      @Override
      public void run() {
        // Loads under the instance lock, the same monitor that save() and the synchronized
        // accessors use.
        synchronized (PhotoSuitePrefs.this) {
          // When nothing is stored, this parses the same input that reset() uses.
          timestamps = UsageTokens.parse(prefs.getString(PREF_TIMESTAMPS, ""));

          hasRatedApp = prefs.getBoolean(PREF_HAS_RATED_APP, false);

          // Without a stored value, the install time becomes the current time; the next save()
          // writes it, which fixes it from then on.
          installTime = prefs.getLong(PREF_INSTALL_TIME,
              System.currentTimeMillis());

          upgradePromptShown = prefs.getBoolean(PREF_UPGRADE_PROMPT_SHOWN,
              false);

          defaultEnabled = prefs.getBoolean(PREF_DISABLE_UPSPEED_DUD, true);

          useHdExport = prefs.getBoolean(PREF_USE_HD_MASTER_RESOLUTION, false);

          useExtendedTemplates = prefs.getBoolean(PREF_USE_EXTENDED_TEMPLATES, true);

          // Null when no list has ever been stored.
          queuedIdList = prefs.getString(PREF_QUEUED_ID_LIST, null);

          promoTipsEnabled = prefs.getBoolean(PREF_PROMO_TIPS_ENABLED, true);
        }
      }
    }).run();
  }

  /**
   * The instance is created only once; later calls return it whatever context they pass.
   */
  public static PhotoSuitePrefs getInstance(Context c) {
    if (instance == null) {
      instance = new PhotoSuitePrefs(c.getApplicationContext());
    }

    return instance;
  }

  /**
   * Writes every field through one editor; the lock keeps the fields from changing while the write
   * is in progress.
   */
  public synchronized void save() {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString(PREF_TIMESTAMPS, timestamps.serialize());
    // The rated flag is written only when true, so a stored true is never replaced by false.
    if (hasRatedApp) {
      editor.putBoolean(PREF_HAS_RATED_APP, true);
    }

    editor.putBoolean(PREF_UPGRADE_PROMPT_SHOWN, upgradePromptShown);
    editor.putLong(PREF_INSTALL_TIME, installTime);
    editor.putBoolean(PREF_DISABLE_UPSPEED_DUD, defaultEnabled);
    editor.putBoolean(PREF_USE_HD_MASTER_RESOLUTION, useHdExport);
    editor.putBoolean(PREF_USE_EXTENDED_TEMPLATES, useExtendedTemplates);
    editor.putString(PREF_QUEUED_ID_LIST, queuedIdList);
    editor.putBoolean(PREF_PROMO_TIPS_ENABLED, promoTipsEnabled);
    // commit() writes synchronously on the calling thread, which is why saveAsync() moves the
    // write to a thread of its own.
    editor.commit();
  }

  /**
   * Starts a new thread on each call; concurrent saves take turns on save()'s lock.
   */
  public void saveAsync() {
    (new Thread() {
      @Override
      public void run() {
        save();
      }
    }).start();
  }

  /**
   * Delegates to UsageTokens.consumeChar, which returns true when the char has no token yet (it
   * was never added). Any change to the tokens reaches storage only through save().
   */
  public synchronized boolean lacksChar(char id) {
    return timestamps.consumeChar(id);
  }

  /**
   * Marks the char in the token set and returns this, so calls can be chained before a save, e.g.
   * prefs.addChar('a').addChar('b').save().
   */
  public synchronized PhotoSuitePrefs addChar(char id) {
    timestamps.markChar(id);
    return this;
  }

  /**
   * Replaces the whole token set; the cleared state reaches storage only on the next save().
   */
  public synchronized PhotoSuitePrefs reset() {
    timestamps = UsageTokens.parse("");
    return this;
  }

  public synchronized long getInstallTime() {
    return installTime;
  }

  public synchronized boolean isRatedApp() {
    return hasRatedApp;
  }

  public synchronized PhotoSuitePrefs markRatedApp() {
    hasRatedApp = true;
    return this;
  }

  public synchronized boolean isDefaultEnabled() {
    return defaultEnabled;
  }

  public synchronized void setDefaultEnabled(boolean enabled) {
    this.defaultEnabled = enabled;
  }

  /**
   * Read from remote config under a key whose default in AppInitializer is 3.
   */
  public synchronized int getMinDocumentsForInterstitials() {
    return RemoteConfigManager.getInstance().getInt("min_documents_for_showing_interstitials");
  }

  /**
   * Remote-config key with an AppInitializer default of 640.
   */
  public synchronized int getExportSizeSmall() {
    return RemoteConfigManager.getInstance().getInt("export_size_small");
  }

  /**
   * Remote-config key with an AppInitializer default of 1280.
   */
  public synchronized int getExportSizeMedium() {
    return RemoteConfigManager.getInstance().getInt("export_size_medium");
  }

  public synchronized PhotoSuitePrefs setUseHdExport(boolean useHdExport) {
    this.useHdExport = useHdExport;
    return this;
  }

  public synchronized boolean isUseHdExport() {
    return useHdExport;
  }

  public synchronized PhotoSuitePrefs setUseExtendedTemplates(boolean useExtendedTemplates) {
    this.useExtendedTemplates = useExtendedTemplates;
    return this;
  }

  public synchronized boolean isUseExtendedTemplates() {
    return useExtendedTemplates;
  }

  public boolean isPromoTipsEnabled() {
    return promoTipsEnabled;
  }

  public void setPromoTipsEnabled(boolean promoTipsEnabled) {
    this.promoTipsEnabled = promoTipsEnabled;
  }
}
