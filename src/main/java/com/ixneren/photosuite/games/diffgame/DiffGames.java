/*
 * Root of the parsed level JSON: a list of DiffGame levels, exposed as Levels and searched
 * linearly by id.
 */
package com.ixneren.photosuite.games.diffgame;

import com.ixneren.common.Proguard;
import com.ixneren.photosuite.games.Level;
import com.ixneren.photosuite.games.LevelCatalog;

import java.util.ArrayList;
import java.util.List;

public class DiffGames implements Proguard.Keep, LevelCatalog {
	/**
	 * Starts empty, so both methods still work when the JSON has no diffGames key.
	 */
	private List<DiffGame> diffGames = new ArrayList<>();

	@Override
	public List<? extends Level> getLevels() {
		return diffGames;
	}

	@Override
	public boolean containsLevelId(String levelId) {
		for (DiffGame diffGame : diffGames) {
			// Returns on the first match; a null levelId argument never matches.
			if (diffGame.getLevelId().equals(levelId)) {
				return true;
			}
		}
		return false;
	}
}
