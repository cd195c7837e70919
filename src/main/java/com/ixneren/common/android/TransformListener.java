/*
 * Callbacks for each transform change and for the end of each phase.
 */
package com.ixneren.common.android;

public interface TransformListener {
	void onTransform(TransformGestureDetector transformGestureDetector);
	void onTransformEnd(TransformGestureDetector transformGestureDetector);
}
