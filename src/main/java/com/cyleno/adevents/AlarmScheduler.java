/*
 * Records the current time as the last activity and saves it. It then registers an AlarmReceiver
 * at runtime for a package-specific action and sets an inexact repeating RTC_WAKEUP alarm that
 * broadcasts that action. AlarmReceiver reads expiryMs to stop the alarm once activity is too old.
 */
package com.cyleno.adevents;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyleno.PiqPreferences;
import com.cyleno.common.android.AndroidUtils;
import com.cyleno.common.android.BuildFlags;
import com.cyleno.common.android.Logger;

public class AlarmScheduler {
    private static final String TAG = AlarmScheduler.class.getSimpleName();
    /**
     * In privacy-restricted builds, the interval is 60 s, the first run is after 60 s and the
     * expiry is 150 s.
     */
    private static final long intervalMs = BuildFlags.isPrivacyRestricted() ? 60 * 1000 : 3600 * 1000; // 1 hour
    private static final long initialDelayMs = BuildFlags.isPrivacyRestricted() ? 60 * 1000 : 15 * 60 * 1000; // 15 minutes
    static final long expiryMs = BuildFlags.isPrivacyRestricted() ? 150 * 1000 : 5 * 24 * 3600 * 1000; // 5 days

    /**
     * Records the activity time and schedules the repeating alarm that flushes events.
     */
    static void scheduleRepeatingAlarm(Context context) {
        // Each call refreshes the stored activity time, which AlarmReceiver compares with
        // expiryMs, and so delays the alarm's expiry.
        PiqPreferences.getInstance(context).setLastActivityTime(System.currentTimeMillis());
        PiqPreferences.getInstance(context).save();

        // Example: for package com.app, the action is com.app.ALARM_PIQ_EVENTS.
        String alarmAction = AndroidUtils.getPackageName(context) + ".ALARM_PIQ_EVENTS";
        Intent alarm = new Intent(alarmAction);
        IntentFilter alarmFilter = new IntentFilter(alarmAction);
        AlarmReceiver alarmReceiver = new AlarmReceiver();
        // The receiver is registered with the application context at runtime, not in a manifest.
        context.getApplicationContext().registerReceiver(alarmReceiver, alarmFilter);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingAlarm = PendingIntent.getBroadcast(context, 0, alarm, 0);

        // Called at time T, the first broadcast comes near T+15 min, then about every hour.
        // Because the alarm is inexact, the system may shift these times.
        long firstRunTimeMs = System.currentTimeMillis() + initialDelayMs;
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstRunTimeMs, intervalMs, pendingAlarm);
        Logger.debug("Setting up repeating alarm " + alarmAction + " starting: " + firstRunTimeMs + " and every: " + intervalMs);
    }

}
