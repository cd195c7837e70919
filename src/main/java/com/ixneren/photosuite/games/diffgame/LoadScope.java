/*
 * Chooses whether DiffGameLoader.preload downloads only image 0 of a level, or both images 0 and
 * 1.
 */
package com.ixneren.photosuite.games.diffgame;

public enum LoadScope {
	ALL,
	FIRST_IMAGE_ONLY
}
