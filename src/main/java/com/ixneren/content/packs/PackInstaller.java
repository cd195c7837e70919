package com.ixneren.content.packs;

import android.content.Context;

import com.ixneren.common.ProgressCallback;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.ArchiveType;
import com.ixneren.common.android.Downloader;
import com.ixneren.common.android.RemoteConfigManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads, saves and unzips content packs.
 *
 */
public class PackInstaller {

	private static final String LOG_TAG = PackInstaller.class.getSimpleName();
	private static ExecutorService DOWNLOAD_EXECUTOR = Executors.newFixedThreadPool(1);

	private String installDir;
	private Set<String> installedPackIds;
	private Map<String, Long> installTimes;
	private String packUrlKey;
	private InstallListener listener;

	/**
	 * Reads the installed packs back from the preferences. Archives are fetched from the
	 * remote-config value of packUrlKey + id + ".czip", read at each install, and unzipped into
	 * installDir.
	 */
	PackInstaller(Context context, String packUrlKey, String installDir) {
		PackPreferences prefs = PackPreferences.getInstance(context);
		this.installedPackIds = new HashSet<String>(prefs.getInstalledPackIds());
		this.installTimes = new HashMap<String, Long>(prefs.getInstallTimes());
		this.packUrlKey = packUrlKey;
		this.installDir = installDir;
	}

	public boolean isInstalled(String packId) {
		return installedPackIds.contains(packId);
	}

	public Long getInstallTime(String packId) {
		return installTimes.get(packId);
	}

	public int getInstalledCount() {
		return installedPackIds.size();
	}

	/**
	 * Every change is persisted at once through saveState.
	 */
	public void markInstalled(Context context, String packId, long installTime) {
		installedPackIds.add(packId);
		installTimes.put(packId, installTime);
		saveState(context);
	}

	public boolean markUninstalled(Context context, String packId) {
		boolean removed = true;
		// The non-short-circuit &= always removes from both collections. The result is true only
		// if the pack was in both.
		removed &= installedPackIds.remove(packId);
		removed &= (installTimes.remove(packId) != null);

		if (removed) {
			saveState(context);
		}
		return removed;
	}

	private void saveState(Context context) {
		PackPreferences prefrences = PackPreferences.getInstance(context);
		// The preferences copy the id set, but the install-time map is handed over as it is.
		prefrences.setInstalledPackIds(installedPackIds);
		prefrences.setInstallTimes(installTimes);
		prefrences.save();
	}

	/**
	 * Downloads a pack.
	 *
	 * <p>This method blocks and won't return until
	 * all is done.
	 *
	 * @param context
	 * @param packId
	 */
	public boolean install(Context context, String packId, ProgressCallback<Integer> progressCallback) {
		// For example, the value "https://host/packs/" gives "https://host/packs/abc.czip" for pack "abc".
		String url = RemoteConfigManager.getInstance().getString(packUrlKey) + packId + ".czip";
		boolean isInstalled = Downloader.download(context, url, ArchiveType.CHECKSUMMED_ZIP, installDir, progressCallback);
		if (isInstalled) {
			onInstallComplete(context, packId);
		}
		return isInstalled;
	}

	private void onInstallComplete(Context context, String packId) {
		// Got before the pack is marked installed: a new cache indexes the installed packs itself.
		ContentItemCache cache = ContentItemCache.getInstance(context);
		long now = System.currentTimeMillis();
		// Wall-clock time, so the cache's one-day recent window applies to this pack.
		markInstalled(context, packId, now);

		AnalyticsFactory.getAnalytics().trackEventWithParams("packInstalled", new String[]{packId});
		if (listener != null) {
			listener.onPackInstalled(packId);
		}

		// The listener runs before the cache holds the new pack's items.
		cache.loadPackById(context, packId);
	}

}
