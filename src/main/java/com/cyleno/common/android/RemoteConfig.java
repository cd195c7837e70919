package com.cyleno.common.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.StringReader;
import java.util.Properties;

/**
 * Settings downloaded from the prefs source's URL, a Java properties file ("key=value" lines).
 * They are kept in the SharedPreferences file "cylenoRemotePrefs", with the time of the download
 * under "remotePrefsLoadedAt", and downloaded again in the background once older than 12 hours.
 * Before the first download ends, getString answers the default.
 */
public class RemoteConfig {

	static final String PREFS_NAME = "cylenoRemotePrefs";
	static final String LOADED_AT = "remotePrefsLoadedAt";
	private static final long MAX_AGE_MS = 12 * 3600 * 1000L;

	private static RemotePrefsSource prefsSource;
	private static RemoteConfig instance;

	private SharedPreferences prefs;

	public static void setPrefsSource(RemotePrefsSource source) {
		prefsSource = source;
	}

	public static RemoteConfig getInstance() {
		if (instance == null) {
			instance = new RemoteConfig();
		}
		return instance;
	}

	public String getString(String key, String defaultValue) {
		return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
	}

	public void load(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getLong(LOADED_AT, 0) + MAX_AGE_MS > System.currentTimeMillis()) {
			Logger.debug("remote prefs are fresh, not downloading");
			return;
		}
		final String url = prefsSource.getRemotePrefsUrl();
		final SharedPreferences target = prefs;
		new Thread("RemoteConfig") {
			@Override
			public void run() {
				ThreadUtils.setBackgroundPriority();
				try {
					Properties values = new Properties();
					values.load(new StringReader(HttpUtils.read(url, 10000, 10000, new byte[1024])));
					SharedPreferences.Editor editor = target.edit().clear();
					for (String key : values.stringPropertyNames()) {
						editor.putString(key, values.getProperty(key));
					}
					editor.putLong(LOADED_AT, System.currentTimeMillis()).apply();
					Logger.debug("remote prefs loaded: " + values.stringPropertyNames());
				} catch (Throwable t) {
					Logger.debug("could not load remote prefs from " + url, t);
				}
			}
		}.start();
	}
}
