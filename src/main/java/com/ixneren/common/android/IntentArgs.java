package com.ixneren.common.android;

import android.content.Intent;

/**
 * Common extras of the intents that open the apps' screens: whether the screen shows its
 * notifications toggle, and where it was opened from. Keys are read with the prefix set.
 */
public class IntentArgs {
  static final String NOTIFICATIONS_TOGGLE = "notificationsToggle";
  static final String SOURCE = "source";

  private final Intent intent;
  private String prefix = "";

  public IntentArgs(Intent intent) {
    this.intent = intent;
  }

  /**
   * Adds the default extras an intent lacks: the notifications toggle is shown.
   */
  public static void withDefaults(Intent intent) {
    if (!intent.hasExtra(NOTIFICATIONS_TOGGLE)) {
      intent.putExtra(NOTIFICATIONS_TOGGLE, true);
    }
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  /**
   * Tracks that the screen was opened, with where it was opened from.
   */
  public void report(String screen) {
    String source = intent.getStringExtra(prefix + SOURCE);
    AnalyticsFactory.getAnalytics().trackEventWithParams("screenOpened", screen, source == null ? "unknown" : source);
  }

  public boolean hasNotificationsToggle() {
    return intent.getBooleanExtra(prefix + NOTIFICATIONS_TOGGLE, false);
  }
}
