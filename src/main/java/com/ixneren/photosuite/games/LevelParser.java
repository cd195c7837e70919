package com.ixneren.photosuite.games;

/**
 * Builds a catalog from the downloaded JSON text. A malformed text throws Gson's unchecked
 * JsonParseException.
 */
public interface LevelParser {
	LevelCatalog parse(String json);
}
