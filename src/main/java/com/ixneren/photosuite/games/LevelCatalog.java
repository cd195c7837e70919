package com.ixneren.photosuite.games;

import java.util.List;

/**
 * The levels of one downloaded catalog.
 */
public interface LevelCatalog {
	List<? extends Level> getLevels();

	boolean containsLevelId(String levelId);
}
