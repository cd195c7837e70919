/*
 * Per-bitmap animation parameters that QuizImageView reads each frame. X and Y are bitmap
 * fractions anchored at the view center, the defaults describe a static centered image, and timing
 * starts at construction.
 */
package com.ixneren.photosuite.games.quiz;

class TransitionState {
	int durationMillis;
	long startTimeMillis = System.currentTimeMillis();
    float startScale = 1f;
    float endScale = 1f;
    float startX = 0.5f;
    float endX = 0.5f;
    float startY = 0.5f;
    float endY = 0.5f;
    float startAlpha = 1f;
    float endAlpha = 1f;
    float startRotation = 0f;
    float endRotation = 0f;
    
    final boolean isFinished(long now) {
    	return now >= startTimeMillis + durationMillis;
    }
    
    final boolean hasMotion() {
		// Selects QuizImageView's fade-then-move path only when both alpha and pose change.
		return (startAlpha != endAlpha) && (startScale != endScale || startX != endX || startY != endY || startRotation != endRotation);
    }
}
