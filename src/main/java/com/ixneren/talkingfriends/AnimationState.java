package com.ixneren.talkingfriends;

import android.graphics.Bitmap;

/**
 * Current state of an animated object
 */
class AnimationState {
	/**
	 * A plain holder. startTime starts at 0 and the other fields take Java defaults.
	 */
	Animation2 animatedObject;
	Bitmap bitmap;
	long startTime = 0;
	int frameIndex;
	float centerX;
	float centerY;
	float scaleX;
	float scaleY;
	float rotation;

}
