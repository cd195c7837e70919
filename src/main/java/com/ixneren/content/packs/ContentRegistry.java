package com.ixneren.content.packs;

import android.content.Context;

/**
 * Holds the pack installer and unlocker of the program. initialize runs once at the program's
 * start, before the first getInstance.
 */
public class ContentRegistry {
	private static ContentRegistry instance;

	private PackInstaller packInstaller;
	private ContentPackUnlocker packUnlocker;

	private ContentRegistry(PackInstaller packInstaller, ContentPackUnlocker packUnlocker) {
		this.packInstaller = packInstaller;
		this.packUnlocker = packUnlocker;
	}

	/**
	 * Packs are downloaded from the remote-config value of packUrlKey + id + ".czip" and unzipped
	 * into the external files folder, next to the catalog. The catalog's built-in packs are
	 * unlocked, and the launch time is recorded for the notifier's schedule.
	 */
	public static ContentRegistry initialize(Context context, String packUrlKey) {
		Context appContext = context.getApplicationContext();
		PackInstaller installer = new PackInstaller(appContext, packUrlKey,
				appContext.getExternalFilesDir(null).getAbsolutePath());
		instance = new ContentRegistry(installer, new ContentPackUnlocker(appContext, installer));

		PackPreferences prefs = PackPreferences.getInstance(appContext);
		prefs.setLastLaunchTime(System.currentTimeMillis());
		instance.packUnlocker.unlockBuiltInPacks();
		return instance;
	}

	public static ContentRegistry getInstance() {
		return instance;
	}

	public PackInstaller getPackInstaller() {
		return packInstaller;
	}

	public ContentPackUnlocker getPackUnlocker() {
		return packUnlocker;
	}
}
