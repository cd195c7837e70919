package com.ixneren.photosuite.games.quiz.model;

import com.ixneren.common.Proguard;

/**
 * The right answer of a question and its reveal image, which moves in from the given centre
 * (fractions of the image), scale and alpha.
 */
public class CorrectAnswer implements Proguard.Keep {
	private String text;
	private String imageUrl;
	private float centerX = 0.5f;
	private float centerY = 0.5f;
	private float scale = 1f;
	private float alpha = 0f;

	public String getText() {
		return text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScale() {
		return scale;
	}

	public float getAlpha() {
		return alpha;
	}
}
