/*
 * Decides which content packs the user may download next and records those unlocks. Unlocked ids
 * and unlock times live in static fields, filled from PackPreferences by the constructor and
 * written back through save() after each change. unlockNextPack asks findNextPackToUnlock for one
 * pack, where packs inside their date window come before undated ones, and skips packs that are
 * installed, already unlocked or preinstalled; wasUnlockedWithin and getUnlockTime read the stored
 * times.
 */
package com.ixneren.content.packs;

import android.content.Context;

import com.ixneren.common.android.Logger2;
import com.ixneren.content.catalog.Catalog;
import com.ixneren.content.catalog.CatalogManager;
import com.ixneren.content.catalog.ContentPack;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps track of unlocked content packs and gives the next packs to unlock.
 *
 */
public class ContentPackUnlocker {
	private static final String LOG_TAG = ContentPackUnlocker.class.getSimpleName();
	private Context context;
	private PackInstaller installer;

	/**
	 * Static, so every instance shares these; each new instance replaces both with fresh copies
	 * from the preferences.
	 */
	private static Set<String> unlockedPackIds = new HashSet<String>();
	private static Map<String, Long> unlockTimes = new HashMap<String, Long>();

	/**
	 * Reads the unlocked packs and their unlock times back from the preferences.
	 */
	ContentPackUnlocker(Context context, PackInstaller installer) {
		this.context = context;
		this.installer = installer;
		PackPreferences prefs = PackPreferences.getInstance(context);
		// Copied, so unlocking changes only this set until save() passes it back to the
		// preferences.
		unlockedPackIds = new HashSet<String>(prefs.getUpdatedPackIds());
		// setUnlockTimes keeps the map it is given, so after the first save() the preferences hold
		// this same map object.
		unlockTimes = new HashMap<String, Long>(prefs.getUnlockTimes());
	}

	public void unlockBuiltInPacks() {
		Logger2.logError(LOG_TAG, "Unlocking built in packs");
		Catalog catalog = CatalogManager.getInstance(context).getCatalog();
		// Unlock built-in packs
		List<String> builtInPacks = catalog.getBuiltInUnlockedPackIds();
		if (builtInPacks != null && !builtInPacks.isEmpty()) {
			Logger2.logError(LOG_TAG, "Unlocking built in packs: " + builtInPacks);
			unlockedPackIds.addAll(builtInPacks);
		}

		// Unlock packs that are currently in their unlock period.
		List<ContentPack> packs = catalog.getAllContentPacks();
		for (ContentPack pack : packs) {
			String packId = pack.getId();
			// A day of 0 marks an undated pack, which this loop never unlocks; each unlockPack
			// call already saves, and the save below also persists the built-in ids.
			if (pack.getUnlockDayOfYear() != 0 && !installer.isInstalled(packId) && !isUnlocked(packId) && isInUnlockPeriod(pack)) {
				Logger2.logError(LOG_TAG, "Unlocking pack on install, as it is in its unlock period: " + pack);
				unlockPack(packId);
			}
		}
		save();
	}

	/**
	 * Finds and unlocks the next pack. It looks for packs to unlock according to the following rules:
	 * <ul>
	 * <li>Date based packs that are in their unlock period come first</li>
	 * <li>Otherwise, packs without an unlock date</li>
	 * </ul>
	 *
	 * @return The next pack to unlock.
	 */
	public ContentPack unlockNextPack() {
		ContentPack unlocked = findNextPackToUnlock();
		if (unlocked == null) {
			return null;
		}

		unlockPack(unlocked.getId());

		return unlocked;
	}

	/**
	 * Adds a pack to the list of unlocked packs.
	 */
	public void unlockPack(String id) {
		Logger2.logIfEnabled(!installer.isInstalled(id), id + " already installed, can't unlock");

		unlockedPackIds.add(id);
		unlockTimes.put(id, System.currentTimeMillis());
		save();
	}

	private void save() {
		PackPreferences prefs = PackPreferences.getInstance(context);
		prefs.setUpdatedPackIds(unlockedPackIds);
		prefs.setUnlockTimes(unlockTimes);
		prefs.save();
	}

	public boolean hasPackToUnlock() {
		return findNextPackToUnlock() != null;
	}

	public void unlockAllPacks() {
		unlockBuiltInPacks();
		Catalog catalog = CatalogManager.getInstance(context).getCatalog();

		for (ContentPack pack : catalog.getAllContentPacks()) {
			if (!isUnlocked(pack.getId())) {
				unlockPack(pack.getId());
			}
		}
	}

	private ContentPack findNextPackToUnlock() {
		Catalog catalog = CatalogManager.getInstance(context).getCatalog();

		// The first pass returns the first date-based pack, in catalog order, whose window holds
		// today; isInUnlockPeriod is false for undated packs, so they never match here.
		for (ContentPack cp : catalog.getAllContentPacks()) {
			String packId = cp.getId();
			if (installer.isInstalled(packId)
					|| unlockedPackIds.contains(packId)
					|| cp.isPreInstalled()) {
				continue;
			}
			if (isInUnlockPeriod(cp)) {
				Logger2.logError(LOG_TAG, "unlocking date based pack: " + cp);
				return cp;
			}
		}

		// Reached only when no dated pack qualifies; dated packs outside their window are skipped,
		// so this returns the first undated locked pack, or null when none is left.
		for (ContentPack cp : catalog.getAllContentPacks()) {
			String packId = cp.getId();
			if (installer.isInstalled(packId)
					|| unlockedPackIds.contains(packId)
					|| cp.isPreInstalled()
					|| cp.getUnlockDayOfYear() != 0
					) {
				continue;
			}

			Logger2.logError(LOG_TAG, "unlocking pack: " + cp);
			return cp;
		}

		return null;
	}

	public boolean isUnlocked(String packId) {
		return unlockedPackIds.contains(packId);
	}

	public boolean wasUnlockedWithin(String packId, long millis) {
		Long time = unlockTimes.get(packId);
		// False for an installed pack or one with no stored time; true when the unlock happened
		// less than millis ago, for example millis of one day and an unlock three hours ago.
		return !installer.isInstalled(packId) && time != null && time > (System.currentTimeMillis() - millis);
	}

	public long getUnlockTime(String packId) {
		Long time = unlockTimes.get(packId);
		// -1 marks a pack with no recorded unlock.
		return time != null ? time.longValue() : -1;
	}

	private static boolean isInUnlockPeriod(ContentPack cp) {
		boolean isInUnlockPeriod = false;
		if (cp.getUnlockDayOfYear() != 0) {
			int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			int startDay = cp.getUnlockDayOfYear();
			int endDay = startDay + cp.getUnlockPeriodDuration();

			// The second clause covers windows that run past day 365 into the next year: start 360
			// plus 10 days gives end 370, and on day 3 the first clause fails but 3 % 365 = 3 <=
			// 370 % 365 = 5, so the pack counts as in its period.
			if ((today >= startDay && today <= endDay) || endDay > 365 && (today %365 <= endDay % 365)) {
				isInUnlockPeriod = true;
			}
		}

		return isInUnlockPeriod;
	}

	@Override
	public String toString() {
		return "ContentPacksUnlocker: Unlocked Packs: " + unlockedPackIds;
	}
}
