/*
 * Receives MultiTouchDetector's results: raw events through onTouchBegin, then one-finger or
 * two-finger moves as start, move and end, and pinches as start, scale-and-rotate updates and end.
 * Each end call comes before the next phase starts.
 */
package com.ixneren.photosuite.editor.ui;

import android.view.MotionEvent;

public interface MultiTouchListener {

	/** set this to return true to disable the detector */
	boolean onTouchBegin(MultiTouchDetector detector, MotionEvent event);
	
	void onMoveStart(MultiTouchDetector detector, float x, float y);
	void onMove(MultiTouchDetector detector, float dx, float dy);
	void onMoveEnd(MultiTouchDetector detector);
	
	void onScaleStart(MultiTouchDetector detector);
	void onScaleEnd(MultiTouchDetector detector);
	void onScaleRotate(MultiTouchDetector detector, float scaleFactor, float scaleFocusX, float scaleFocusY, float angle);
	
}
