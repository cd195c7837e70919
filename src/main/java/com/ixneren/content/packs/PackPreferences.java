/*
 * Holds the content-pack state kept between launches: installed and unlocked pack ids, their
 * install and unlock times, notification settings and times, and downloaded packs stored as JSON.
 * One lazily built instance reads every value from the encrypted preferences in its constructor;
 * callers read and change the fields through getters and setters, and save() writes all of them
 * back in one commit. PackInstaller, ContentPackUnlocker and PackUnlockNotifier each call save()
 * after changing their part.
 */
package com.ixneren.content.packs;

import android.content.Context;

import com.google.gson.Gson;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.MessageSink;
import com.ixneren.common.android.encryptedprefs.EncryptedPreferences;
import com.ixneren.common.android.encryptedprefs.ObfuscatedPreferences;
import com.ixneren.content.catalog.ContentPack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Saves and reads the installed, unlocked and downloaded packs, and
 * the notification state.
 *
 */
public class PackPreferences {
	private Context appContext;
	private Set<String> installedPackIds;
	private Set<String> updatedPackIds;

	private boolean showNotifications;
	private List<Long> notifyTimes;
	private Map<String, Long> unlockTimes;
	private Map<String, Long> installTimes;
	private long lastLaunchTime;
	private boolean hasSeenNewItems;
	private List<String> recentUnlocks;
	private Map<String, ContentPack> packsById;

	private static PackPreferences instance;

	/**
	 * Every field is read before loadPacks runs, because a malformed stored pack makes loadPacks
	 * call save(), which writes all fields and needs appContext already set.
	 */
	private PackPreferences(Context context) {
		appContext = context;
		ObfuscatedPreferences prefs = EncryptedPreferences.getPreferences(context);
		installedPackIds = prefs.getStringSet(
				"com.ixneren.contentpacks.ip",
				new HashSet<String>());
		updatedPackIds = prefs.getStringSet(
				"com.ixneren.contentpacks.up",
				new HashSet<String>());
		showNotifications = prefs.getBoolean("com.ixneren.contentpacks.sn",
				true);
		lastLaunchTime = prefs.getLong("com.ixneren.contentpacks.ls", 0L);
		// Must follow the lastLaunchTime read on the line above, since the default list depends on
		// it.
		notifyTimes = prefs.getLongList("com.ixneren.contentpacks.nst", defaultNotifyTimes());
		unlockTimes = prefs.getLongMap("com.ixneren.contentpacks.ut", new HashMap<String, Long>());
		installTimes = prefs.getLongMap("com.ixneren.conttentpacks.it", new HashMap<String, Long>());
		hasSeenNewItems = prefs.getBoolean("com.ixneren.contentpacks.hsrnai", false);
		recentUnlocks = prefs.getStringList("com.ixneren.contentpacks.rus", new ArrayList<String>());

		loadPacks(prefs.getStringList("com.ixneren.contentpacks.dap", new ArrayList<String>()));
	}

	/**
	 * With no earlier launch recorded the list is [now]; otherwise it is [now minus one day, now].
	 * PackUnlockNotifier uses the last index as its position in unlockIntervalDays, so a returning
	 * user starts at the second interval.
	 */
	private List<Long> defaultNotifyTimes() {
		List<Long> defaultNotificationTimes = new ArrayList<Long>();

		if (lastLaunchTime > 0) {
			defaultNotificationTimes.add(System.currentTimeMillis() - 86400000L);
		}

		defaultNotificationTimes.add(System.currentTimeMillis());

		return defaultNotificationTimes;
	}

	/**
	 * Returns a singleton PackPreferences object.
	 *
	 * <p>This object holds a context reference, so the
	 * application context is used rather than the given one.
	 */
	public static PackPreferences getInstance(Context context) {
		// The first call builds the instance from the application context; later calls return that
		// instance whatever context they pass.
		if (instance == null) {
			instance = new PackPreferences(context.getApplicationContext());
		}

		return instance;
	}

	public void saveAsync() {
		// Starts a new thread on each call; save() is synchronized, so concurrent saves run one
		// after another.
		new Thread() {
			@Override
			public void run() {
				save();
			}
		}.start();
	}

	public synchronized void save() {
		ObfuscatedPreferences prefs = EncryptedPreferences.getPreferences(appContext);
		prefs.setStringSet("com.ixneren.contentpacks.ip", installedPackIds);
		prefs.setStringSet("com.ixneren.contentpacks.up", updatedPackIds);
		prefs.setBoolean("com.ixneren.contentpacks.sn", showNotifications);
		prefs.setLong("com.ixneren.contentpacks.ls", lastLaunchTime);
		prefs.setLongList("com.ixneren.contentpacks.nst", notifyTimes);
		prefs.setLongMap("com.ixneren.contentpacks.ut", unlockTimes);
		prefs.setLongMap("com.ixneren.conttentpacks.it", installTimes);
		prefs.setBoolean("com.ixneren.contentpacks.hsrnai",
				hasSeenNewItems);
		prefs.setStringList("com.ixneren.contentpacks.rus", recentUnlocks);

		prefs.setStringList("com.ixneren.contentpacks.dap", serializePacks());
		prefs.commit();
	}

	private List<String> serializePacks() {
		Gson gson = new Gson();
		List<String> serializedPacks = new ArrayList<String>(packsById.size());
		for (ContentPack p : packsById.values()) {
			String json = gson.toJson(p);
			// Any pipe character is replaced by a space before storing, and the case is reported
			// as an error carrying the full JSON.
			if (json.contains("|")) {
				String errorMsg = "Replacing pipes in json with blanks: " + json;
				Logger.getSink().logError(new IllegalStateException(errorMsg));
				json = json.replace("|", " ");
			}
			serializedPacks.add(json);
		}

		return serializedPacks;
	}

	/**
	 * Returns the live set rather than a copy; PackInstaller and ContentPackUnlocker wrap it in a
	 * new set before changing it.
	 */
	public Set<String> getInstalledPackIds() {
		return installedPackIds;
	}

	public Set<String> getUpdatedPackIds() {
		return updatedPackIds;
	}

	public Map<String, Long> getUnlockTimes() {
		return unlockTimes;
	}

	public Map<String, Long> getInstallTimes() {
		return installTimes;
	}

	public void setLastLaunchTime(long lastLaunchTime) {
		this.lastLaunchTime = lastLaunchTime;
	}

	/**
	 * The two id-set setters copy their argument, while the list and map setters below keep the
	 * very object they are given.
	 */
	public void setInstalledPackIds(Set<String> installedPackIds) {
		this.installedPackIds = new HashSet<String>(installedPackIds);
	}

	public void setUpdatedPackIds(Set<String> updatedPackIds) {
		this.updatedPackIds = new HashSet<String>(updatedPackIds);
	}

	public boolean isShowNotifications() {
		return showNotifications;
	}

	public void setShowNotifications(boolean showNotifications) {
		this.showNotifications = showNotifications;
	}

	public List<Long> getNotifyTimes() {
		return notifyTimes;
	}

	public void setNotifyTimes(List<Long> notifyTimes) {
		this.notifyTimes = notifyTimes;
	}

	public void setUnlockTimes(Map<String, Long> unlockTimes) {
		this.unlockTimes = unlockTimes;
	}

	public void setInstallTimes(Map<String, Long> installTimes) {
		this.installTimes = installTimes;
	}


	/**
	 * A live view of the stored packs; ContentItemCache adds them to the catalog's packs when it
	 * loads.
	 */
	Collection<ContentPack> getPacks() {
		return packsById.values();
	}

	public void putPack(ContentPack pack) {
		packsById.put(pack.getId(), pack);
	}
	private void loadPacks(List<String> serializedPacks) {
		Gson gson = new Gson();
		packsById = new HashMap<String, ContentPack>(serializedPacks.size());
		boolean isModified = false;
		// An entry that fails to parse is logged and skipped; if any was skipped, the store is
		// rewritten at once without it.
		for (String s : serializedPacks) {
			try {
				putPack(gson.fromJson(s, ContentPack.class));
			} catch (Throwable e) {
				isModified = true;
				MessageSink ms = Logger.getSink();
				ms.logMessage("Malformed json:" + s);
				ms.logMessage("Entire value:" + serializedPacks);
				ms.logError(e);
			}
		}
		if (isModified) {
			save();
		}
	}

}
