package com.ixneren.photosuite.games;

/**
 * One playable level of a catalog, identified by its id; higher priorities are offered first.
 */
public interface Level {
	String getLevelId();

	int getPriority();
}
