/*
 * Decides when the next content pack should be unlocked and posts a notification about it.
 * notifyIfDue takes the last notification time from PackPreferences, adds the wait for that step,
 * and when due calls createNotification, which unlocks the next pack through ContentPackUnlocker
 * and builds the notification. The new time is saved before the notification is shown, so with
 * notifications turned off packs still unlock on the same schedule.
 */
package com.ixneren.content.packs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.ixneren.common.DurationFormatter;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.SingletonBase;
import com.ixneren.common.android.ThemeColors;
import com.ixneren.content.catalog.Catalog;
import com.ixneren.content.catalog.CatalogManager;
import com.ixneren.content.catalog.ContentPack;
import com.ixneren.content.downloads.DownloadPacksActivity;
import com.ixneren.content.downloads.PacksIntentBuilder;
import com.ixneren.lib.content.StringResources;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Notifies the user about newly unlocked content packs.
 */
public class PackUnlockNotifier extends SingletonBase {
	private static final String LOG_TAG = PackUnlockNotifier.class.getSimpleName();

	/**
	 * Days to wait after each notification, indexed by how many came before; once the list is used
	 * up, each next time falls on the following week's Friday.
	 */
	private int[] unlockIntervalDays;
	private ContentPackUnlocker unlocker;
	private Class targetActivity;

	/**
	 * After the n-th notification the next one waits unlockIntervalDays[n-1] days. Music packs
	 * open targetActivity, when given. The notifier becomes the SingletonBase instance.
	 */
	public PackUnlockNotifier(int[] unlockIntervalDays, ContentPackUnlocker unlocker, Class targetActivity) {
		this.unlockIntervalDays = unlockIntervalDays;
		this.unlocker = unlocker;
		this.targetActivity = targetActivity;
		instance = this;
	}

	/**
	 * Creates a notification to the user, if the required delay has passed.
	 * @param context The Android context
	 * @param notificationId The notification's small icon resource.
	 * @param isForce Notify regardless of the time passed since the last notification.
	 */
	public void notifyIfDue(Context context, int notificationId, boolean isForce) {
		PackPreferences preferences = PackPreferences.getInstance(context);
		List<Long> notifyTimes = preferences.getNotifyTimes();

		// Index of the last recorded time. With intervals {1, 3, 7} and times [t0], index 0 gives
		// t0 + 1 day; after the next notification index 1 gives 3 days; from index 3 on,
		// nextWeekEnd decides.
		int nextDaysIndex = notifyTimes.size() - 1;
		if (!isForce) {
			// With no recorded time, the current time is stored as a starting point and nothing is
			// shown.
			if (nextDaysIndex < 0) {
				notifyTimes.add(System.currentTimeMillis());
				preferences.setNotifyTimes(notifyTimes);
				preferences.save();
				Logger.getSink().logError(new IllegalStateException("No notification prefs"));
				return;
			}

			long nextTime;
			long lastTime = notifyTimes.get(nextDaysIndex);
			if (nextDaysIndex >= unlockIntervalDays.length) {
				nextTime = PackUnlockNotifier.nextWeekEnd(lastTime);
			} else {
				nextTime = lastTime + (unlockIntervalDays[nextDaysIndex] * 86400000L);
			}

			if (nextTime > System.currentTimeMillis()) {
				Logger2.logError(LOG_TAG,
						"Time to unlock and notify wasn't reached yet. Next notification time: " + DurationFormatter.formatShortDuration(Locale.US, nextTime - System.currentTimeMillis()));
				return;
			}

		}

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = createNotification(context, notificationId, nextDaysIndex);

		// Null when no pack is left to unlock; then no time is recorded, so each later call passes
		// the due check again.
		if (notification != null) {
			notifyTimes.add(System.currentTimeMillis());
			preferences.setNotifyTimes(notifyTimes);
			preferences.save();

			if (!preferences.isShowNotifications()) {
				Logger2.logError(LOG_TAG, "User does not want notifications.");
				return;
			}

			Logger2.logError(LOG_TAG, "Showing notification");

			// We use the same id, so if the user didn't see the previous notification,
			// we override it.
			nm.notify(0, notification);
		}
	}

	/**
	 * Each call unlocks and saves one pack through unlockNextPack, even if the notification is
	 * never shown.
	 */
	protected Notification createNotification(Context context, int notificationId, int nextDaysIndex) {
		ContentPack packToUnlock = unlocker.unlockNextPack();
		Notification notification = null;

		if (packToUnlock == null) {
			Logger2.logError(LOG_TAG, "has no packs to unlock left.");
			notification = null;;
		} else {
			notification = buildUnlockNotification(context, targetActivity, notificationId, packToUnlock.getId());
			Logger2.logError(LOG_TAG, "Unlocked pack: " + packToUnlock.getId());
		}

		return notification;
	}


	private Notification buildUnlockNotification(Context context, Class targetActivity, int notificationId, String packId) {
		CatalogManager catalogManager = CatalogManager.getInstance(context);
		Catalog catalog = catalogManager.getCatalog();
		ContentPack pack = catalog.getPackById(packId);
		PendingIntent pendingIntent = null;

		// Music packs open targetActivity directly; every other pack opens the download list with
		// this pack preselected, behind the parent stack of DownloadPacksActivity.
		if (targetActivity != null && pack.hasTag("music")) {
			Intent intent = new Intent(context, targetActivity);
			pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			PacksIntentBuilder builder = new PacksIntentBuilder(context);
			builder.withPreselectedPack(packId);
			builder.build();

			builder.withExcludedTags(new String[]{"music", "help_video"});

			Intent i = builder.getIntent();
			// A fresh action per call makes this intent differ under Intent.filterEquals from
			// earlier ones, so the pending intent is new rather than an update of one built
			// before.
			i.setAction(Long.toString(System.currentTimeMillis()));
			TaskStackBuilder taskBuilder = TaskStackBuilder.create(context);
			taskBuilder.addParentStack(DownloadPacksActivity.class);
			taskBuilder.addNextIntent(i);

			pendingIntent = taskBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// @formatter:off
		Notification notification = new NotificationCompat.Builder(context)
		.setSmallIcon(notificationId)
		.setContentTitle(pack.getDescription(context))
		.setContentText(context.getString(StringResources.content_packs_lib_new_pack_available))
		.setContentIntent(pendingIntent)
		.setColor(ThemeColors.getPrimaryColor(context))
		.setAutoCancel(true)
		.build();
		// @formatter:on

		return notification;
	}



	/**
	 * Adds seven days, then moves to that week's Friday at the same clock time, with
	 * Calendar.DAY_OF_WEEK running Sunday = 1 to Saturday = 7: a Wednesday (4) adds 2 more days, a
	 * Saturday (7) goes back one day, a Sunday adds 5.
	 */
	private static long nextWeekEnd(long time) {
		long timeInNextWeek = time + 604800000L;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInNextWeek);
		return timeInNextWeek + ((6 - c.get(Calendar.DAY_OF_WEEK)) * 86400000L);
	}

}
