/*
 * Wakes the device about every four hours through a repeating alarm and starts
 * PhotoshootDetectorService while holding a wake lock. schedule must be called to arm the alarm.
 * setResultReceiver must be called in the same process before a broadcast arrives, because that
 * static receiver goes into the service intent. Without it, the broadcast is logged as an error
 * and dropped.
 */
package com.ixneren.common.android.photoshoot;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;

import java.util.concurrent.TimeUnit;

public class PhotoshootReceiver extends WakefulBroadcastReceiver {

	private static final String TAG = PhotoshootReceiver.class.getSimpleName();

	/**
	 * Static, so it lasts only as long as the process; after a restart it is null until it is set
	 * again.
	 */
	private static ResultReceiver resultReceiver;

	private static final long INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(4);

	public static void setResultReceiver(ResultReceiver receiver) {
		resultReceiver = receiver;
	}

	/**
	 * Sets a repeating, inexact alarm that fires this receiver every INTERVAL_MILLIS, unless it is
	 * already set.
	 */
	public static void schedule(Context context) {
		Intent intent = new Intent(context, PhotoshootReceiver.class);
		// FLAG_NO_CREATE returns null only when no matching PendingIntent exists, so repeated
		// calls do not replace an alarm already armed. The first alarm fires one interval after
		// scheduling.
		if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) == null) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL_MILLIS,
					INTERVAL_MILLIS, PendingIntent.getBroadcast(context, 0, intent, 0));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.logIfEnabled(resultReceiver != null, "Must set resultReceiver first! Did you set it in Application::onCreate?");
		if (resultReceiver == null) {
			Logger.getSink().logError(new IllegalStateException("Must set resultReceiver first! Did you set it in Application::onCreate?"));
			return;
		}
		scheduleService(context);
	}

	private static void scheduleService(Context context) {
		Intent intent = PhotoshootDetectorService.createIntent(context, resultReceiver);
		Logger2.logError(TAG, "Starting service @ " + SystemClock.elapsedRealtime());
		// The wake lock is held until completeWakefulIntent is called for this intent, or until
		// the lock times out.
		startWakefulService(context, intent);
	}
}
