/*
 * Holds one level's data: an id, a priority, image URLs, difference points and a time limit. Gson
 * fills the fields when it parses DiffGames, and the getters return the stored array and list
 * without copying them.
 */
package com.ixneren.photosuite.games.diffgame;

import com.ixneren.common.Proguard;
import com.ixneren.photosuite.games.Level;

import java.util.List;

public class DiffGame implements Proguard.Keep, Level {
	private String levelId;
	private int priority;
	/**
	 * preload reads index 0, and also index 1 for LoadScope.ALL, so a level loaded with ALL needs
	 * at least two entries.
	 */
	private String[] imageUrls;
	
	private List<DiffPoint> diffPoints;
	private int availableTimeInSeconds;

	@Override
	public String getLevelId() {
		return levelId;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	public String[] getImageUrls() {
		return imageUrls;
	}

	public List<DiffPoint> getDiffPoints() {
		return diffPoints;
	}

	public int getAvailableTimeInSeconds() {
		return availableTimeInSeconds;
	}
}
