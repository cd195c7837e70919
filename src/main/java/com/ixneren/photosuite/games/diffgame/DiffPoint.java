/*
 * One difference location in a level: relative x and y plus an id. Equality and the hash use only
 * the id, so two points with the same id but different positions are equal, and so are two points
 * with null ids.
 */
package com.ixneren.photosuite.games.diffgame;

import com.ixneren.common.Proguard;

public class DiffPoint implements Proguard.Keep {
	private float x;
	private float y;
	private String id;

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DiffPoint diffPoint = (DiffPoint) o;

		return !(id != null ? !id.equals(diffPoint.id) : diffPoint.id != null);
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
}
