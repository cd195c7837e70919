/*
 * Counts app launches in the default shared preferences and returns an intent for
 * RateAppDialogActivity once enough launches have occurred. After the first prompt, enough days
 * must also have passed. getRateIntentFor stores the thresholds in fields and then calls
 * shouldShowRate. That method bumps the stored launch count on every call, unless prompts are
 * disabled. markRatePrompted and disableRatePrompt write the other preference keys on background
 * threads: the first resets the count and records the prompt time, the second switches prompting
 * off for good.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.ixneren.common.DurationFormatter;

/**
 * Decides when to prompt the user to rate the app, based on the number of launches
 * and the time since the last prompt.
 * <p> 
 * No intent is returned when Google Play Services are not available.
 */
public class RateAppHelper {
  private static final String TAG = RateAppHelper.class.getSimpleName();


  private int initialLaunchCount;
  private int intervalDays;
  private int launchThreshold;




  public Intent getRateIntent(Context context) {
    // With these defaults, the first prompt needs 4 launches. Later prompts need 3 launches since
    // the last prompt, and isOlderThanDays must report that prompt as older than 1 day.
    return getRateIntentFor(context, 4, 1, 3);
  }

  public Intent getRateIntentFor(Context context, int initialLaunchCount, int intervalDays, int launchThreshold) {
    Intent rateIntent = null;
    // Without Play Services, the launch count is left untouched and null is returned.
    if (!ActivityViews.isPlayServicesAvailable(context)) {
      Logger2.logWarn(TAG, "No google play services available");
    } else {
      this.initialLaunchCount = initialLaunchCount;
      this.intervalDays = intervalDays;
      this.launchThreshold = launchThreshold;
      if (shouldShowRate(context)) {
        rateIntent = new Intent(context, RateAppDialogActivity.class);
      }
    }

    return rateIntent;
  }

  
  private boolean shouldShowRate(Context context) {
    boolean show = false;

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    boolean disabled = sp.getBoolean("dont_show_rate", false);
    if (!disabled) {
      Editor editor = sp.edit();
      long launchCount = sp.getLong("rate_launch_count_since_last_prompt", 0);
      launchCount++;
      editor.putLong("rate_launch_count_since_last_prompt", launchCount);
      editor.commit();

      long lastPromptTime = sp.getLong("rate_time_last_prompt", 0);

      // A zero last-prompt time means no prompt has been recorded yet. With the defaults, launches
      // 1 to 3 return false and the fourth counted launch returns true. The count keeps growing
      // until markRatePrompted resets it.
      if (lastPromptTime == 0) {
        show = launchCount >= initialLaunchCount;
      } else {
        show = launchCount >= launchThreshold
            && DurationFormatter.isOlderThanDays(lastPromptTime, intervalDays);
      }
    }

    return show;
  }

  static void disableRatePrompt(final Context context) {
    new Thread() {
      @Override
      public void run() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putBoolean("dont_show_rate", true);
        editor.commit();
      }
    }.start();
  }

  static void markRatePrompted(final Context context) {
    new Thread() {
      @Override
      public void run() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putLong("rate_time_last_prompt", System.currentTimeMillis());
        editor.putLong("rate_launch_count_since_last_prompt", 0);
        editor.commit();
      }
    }.start();
  }

}
