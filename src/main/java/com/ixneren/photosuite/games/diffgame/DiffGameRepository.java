/*
 * Gives the diff game its single level-catalog manager, built on LevelManager. On first use,
 * getInstance builds the instance from two remote config strings, a Gson parser for DiffGames and
 * the local folder name "diffGame". DiffGameLoader uses the instance to format image entries
 * before download. startLoading forwards to awaitLoaded and returns its result.
 */
package com.ixneren.photosuite.games.diffgame;

import android.content.Context;

import com.google.gson.Gson;
import com.ixneren.common.android.RemoteConfigManager;
import com.ixneren.photosuite.games.LevelCatalog;
import com.ixneren.photosuite.games.LevelManager;
import com.ixneren.photosuite.games.LevelParser;

public class DiffGameRepository extends LevelManager {

	private static DiffGameRepository instance;

	/**
	 * Lazily created. The remote config filename and base url are read only on the first call, so
	 * later config changes don't reach this instance.
	 */
	public static DiffGameRepository getInstance(Context context) {
		if (instance == null) {
			String diffgameFilename = RemoteConfigManager.getInstance().getString("diffgame_json_filename");
			String diffgameBaseUrl = RemoteConfigManager.getInstance().getString("diffgame_base_url");
			// Keeps the application context rather than the caller's, because the instance lives
			// on in a static field.
			instance = new DiffGameRepository(context.getApplicationContext(),
					new LevelParser() {
						@Override
						public LevelCatalog parse(String json) {
							// Uses a new Gson for each parse; the JSON's "diffGames" array maps
							// onto the field of the same name in DiffGames.
							return new Gson().fromJson(json, DiffGames.class);
						}
					}, "diffGame", diffgameFilename,
					diffgameBaseUrl);
		}
		return instance;
	}

	private DiffGameRepository(Context context, LevelParser levelParser, String localRootDir, String remoteFilename, String remotePathFormat) {
		super(context, levelParser, localRootDir, remoteFilename, remotePathFormat);
	}

	public boolean startLoading() {
		return awaitLoaded();
	}

}
