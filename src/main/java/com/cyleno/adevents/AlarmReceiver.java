/*
 * Handles each alarm broadcast. It first cancels the repeating alarm when the last recorded
 * activity is older than AlarmScheduler.expiryMs. It then initializes AdEventsManager, which does
 * nothing if that was already done, and requests a flush.
 */
package com.cyleno.adevents;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyleno.PiqPreferences;
import com.cyleno.common.android.Logger;

/**
 * Flushes stored events when the repeating alarm fires.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private void cancelAlarmIfExpired(Context context, Intent intent) {
        long lastActivity = PiqPreferences.getInstance(context).getLastActivityTime();
        // Example: with the 5-day expiry and last activity six days ago, the sum falls below now
        // and the alarm is cancelled. The flush below still runs for this broadcast.
        if (lastActivity + AlarmScheduler.expiryMs < System.currentTimeMillis()) { // expired
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The PendingIntent is built from the received intent with request code 0, the same
            // code AlarmScheduler uses. AlarmManager.cancel removes alarms whose PendingIntent
            // matches it.
            PendingIntent pendingAlarm = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pendingAlarm);
            Logger.debug("Stopping alarm, too long time passed since last app activation.");
        }
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        Logger.debug("Got intent: " + intent + " flushing events to server.");

        cancelAlarmIfExpired(context, intent);

        AdEventsManager.init(context);
        AdEventsManager.getInstance().flush();
    }
}
