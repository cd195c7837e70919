/*
 * Turns a raw touch stream into pan, pinch-scale and rotation values for a listener. onTouchEvent
 * tracks a primary pointer and at most one secondary pointer by id, and records start positions as
 * fingers go down or lift. It then calls updatePointers, which reads the current positions and
 * lets processGesture derive delta, scale and rotation relative to those starts. The listener gets
 * onTransform on each change and onTransformEnd whenever a phase finishes, after which the values
 * reset. Listeners read the results through the getters.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.view.MotionEvent;

public class TransformGestureDetector {

	/**
	 * Positions in view pixels. The start values are the reference that current values are
	 * measured against, and they are re-based whenever the gesture changes phase.
	 */
	private float startX;
	private float startY;
	private float currX;
	private float currY;
	private float startX2;
	private float startY2;
	private float currX2;
	private float currY2;

	private float deltaX = 0;
	private float deltaY = 0;
	private float rotation = 0;
	private float scale = 1;

	/**
	 * Set once two fingers pinch or rotate past the thresholds; cleared when a pointer lifts or
	 * the gesture ends.
	 */
	private boolean scaleMode = false;
	private float touchSlop;
	private float pinchDistanceSlop;
	private float scaleDeadzone;

	
	private int primaryPointerId = -1;
	private int secondaryPointerId = -1;
	
	private TransformListener listener;
	private boolean gestureStarted = false;
	
	public TransformGestureDetector(Context context, TransformListener listener) {
		this.listener = listener;
		
		// Thresholds are given in dp and scaled to pixels: density 2 gives touchSlop 24 px,
		// pinchDistanceSlop 48 px and scaleDeadzone 16 px.
		float density = context.getResources().getDisplayMetrics().density;
		touchSlop = 12f * density;
		pinchDistanceSlop = 24f * density;
		scaleDeadzone = 8f *  density;
		
	}
	
	public float getDeltaX() {
		return deltaX;
	}

	public float getDeltaY() {
		return deltaY;
	}
	
	

	/**
	 * Degrees in (-180, 180], measured from the finger angle when scale mode began.
	 */
	public float getRotation() {
		return rotation;
	}

	/** @return multiplication factor of the scale */
	public float getScale() {
		return scale;
	}

	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean handled;
		
		switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// For ACTION_DOWN the action's pointer index is 0, so this stores the first
				// finger's id.
				primaryPointerId = motionEvent.getPointerId((motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
				int primaryIndex = motionEvent.findPointerIndex(primaryPointerId);
				if (primaryIndex > -1) {
					startX = motionEvent.getX(primaryIndex);
					startY = motionEvent.getY(primaryIndex);
				}
				handled = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				updatePointers(motionEvent);
				// The listener sees the final values before they are reset for the next gesture.
				listener.onTransformEnd(this);
				rotation = 0;
				deltaX = 0;
				deltaY = 0;
				scale = 1;
				scaleMode = false;
				primaryPointerId = -1;
				secondaryPointerId = -1;
				gestureStarted= false;
				handled = true;
				break;
			case MotionEvent.ACTION_MOVE:
				updatePointers(motionEvent);
				handled = true;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the first extra finger becomes the secondary pointer; a third finger is
				// ignored.
				if (secondaryPointerId < 0) {
					// Any one-finger pan is closed before the two-finger phase starts from fresh
					// start positions.
					listener.onTransformEnd(this);
					deltaX = 0;
					deltaY = 0;
					primaryIndex = motionEvent.findPointerIndex(primaryPointerId);
					if (primaryIndex > -1) {
						startX = motionEvent.getX(primaryIndex);
						startY = motionEvent.getY(primaryIndex);
					}
					
					secondaryPointerId = motionEvent.getPointerId((motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
					int secondaryIndex = motionEvent.findPointerIndex(secondaryPointerId);
					if (secondaryIndex > -1) {
						startX2 = motionEvent.getX(secondaryIndex);
						startY2 = motionEvent.getY(secondaryIndex);
					}
					
					updatePointers(motionEvent);
				}
				handled = true;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				
				int pointerId = motionEvent.getPointerId((motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
				boolean processed = false;
				// Secondary lifted: in scale mode the primary restarts from its current position.
				if (pointerId == secondaryPointerId) {
					secondaryPointerId = -1;
					if (scaleMode) {
						startX = currX;
						startY = currY;
					}
					processed = true;
				} else if (pointerId == primaryPointerId) {
					// Primary lifted: the secondary takes over as primary and two-finger mode
					// ends.
					primaryPointerId = secondaryPointerId;
					startX = startX2;
					startY = startY2;
					currX = currX2;
					currY = currY2;
					secondaryPointerId = -1;
					scaleMode = false;
					processed = true;
				}
				
				if (processed) {
					listener.onTransformEnd(this);
					rotation = 0;
					scale = 1;
					scaleMode = false;
					// The remaining primary's position in this event becomes its new start, so the
					// next pan begins at zero.
					primaryIndex = motionEvent.findPointerIndex(primaryPointerId);
					if (primaryIndex > -1) {
						startX = motionEvent.getX(primaryIndex);
						startY = motionEvent.getY(primaryIndex);
					}
				}
				
				updatePointers(motionEvent);
				handled = true;
				break;
			default: handled= false;
		}
		return handled;
	}

	private void updatePointers(MotionEvent event) {
		// Nothing is tracked before a down event or after the gesture has been reset.
		if (primaryPointerId < 0) {
			return;
		}
		
		int action = event.getActionMasked();
		// Up events update no stored positions here; processGesture still runs on the stored ones.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_MOVE) {
			if (event.getPointerCount() <= 1) {
				currX = event.getX();
				currY = event.getY();
			} else {
				int primaryIndex = event.findPointerIndex(primaryPointerId);
				if (primaryIndex > -1) {
					currX = event.getX(primaryIndex);
					currY = event.getY(primaryIndex);
				}
			}
			
			if (secondaryPointerId >= 0) {
				int secondaryIndex = event.findPointerIndex(secondaryPointerId);
				if (secondaryIndex > -1) {
					currX2 = event.getX(secondaryIndex);
					currY2 = event.getY(secondaryIndex);
				}
				
			}
		}
		
		processGesture();
	}

	private void processGesture() {

		float startDeltaX = currX - startX;
		float startDeltaY = currY - startY;
		// With one finger, motion is ignored until it passes touchSlop in x or y. On that first
		// crossing, the start moves to the current point and a zero delta is reported, so the pan
		// does not jump: with a 24 px slop, a 30 px drag reports 0 and a further 10 px reports 10.
		if (secondaryPointerId < 0) {
			// only main dragging
			if (gestureStarted || scale != 1 || rotation != 0 || (Math.abs(startDeltaX) > touchSlop || Math.abs(startDeltaY) > touchSlop)) {
				if (gestureStarted) {
					deltaX = startDeltaX;
					deltaY = startDeltaY;
				} else {
					gestureStarted = true;
					startX = currX;
					startY = currY;
					deltaX = 0;
					deltaY = 0;
				}
				listener.onTransform(this);
			}
			return;
		}

		
		//
		// both fingers used
		//
		
		float startDeltaX2 = currX2 - startX2;
		float startDeltaY2 = currY2 - startY2;
		
		// calculate all necessary distances and vectors
		float startVectorX = startX2 - startX;
		float startVectorY = startY2 - startY;
		float currentVectorX = currX2 - currX;
		float currentVectorY = currY2 - currY;
		
		float startDistance = (float) Math.sqrt(startVectorX*startVectorX + startVectorY*startVectorY);
		float currentDistance = (float) Math.sqrt(currentVectorX*currentVectorX + currentVectorY*currentVectorY);

		double startAngle = Math.atan2(startVectorY, startVectorX);
		double currentAngle = Math.atan2(currentVectorY, currentVectorX);
		// Angle difference in degrees folded into (-180, 180], e.g. 350 becomes -10 and -190
		// becomes 170.
		float deltaAngle =  (float) Math.toDegrees(currentAngle-startAngle) % 360;
		if (deltaAngle <= -180f) {
		  deltaAngle += 360f;
		} else if (deltaAngle > 180f) {
		  deltaAngle -= 360f;
		}
		deltaAngle %= 360f;
		
		// Scale mode starts when the finger distance changes by more than pinchDistanceSlop or the
		// angle by at least 2 degrees.
		if (scaleMode || Math.abs(startDistance - currentDistance) > pinchDistanceSlop || Math.abs(deltaAngle) >= 2f) {
			// scaling/rotation mode
			if (!scaleMode) {
				scaleMode = true;
				
				// complete previous pan
				if (deltaX != 0 || deltaY != 0) {
					listener.onTransformEnd(this);
					deltaX = 0;
					deltaY = 0;
				}
				
				// reset transformation parameters
				scale = 1;
				rotation = 0;
				
				// calibrate start positions
				startX = currX;
				startY = currY;
				startX2 = currX2;
				startY2 = currY2;
				
			} else {
				// Fingers 100 px apart at calibration and 150 px apart now give scale 1.5.
				scale = currentDistance/startDistance;
				rotation = deltaAngle;
			}
			listener.onTransform(this);
		} else {
			float startDistance1 = (float) Math.sqrt(startDeltaX * startDeltaX + startDeltaY * startDeltaY);
			float startDistance2 = (float) Math.sqrt(startDeltaX2 * startDeltaX2 + startDeltaY2 * startDeltaY2);
			
			// When both fingers moved about the same distance (within scaleDeadzone), the
			// two-finger drag pans by the primary finger's movement.
			if (rotation == 0 && Math.abs(startDistance1 - startDistance2) < scaleDeadzone) {
				// resetting default state
				rotation = 0;
				scale = 1;
				deltaX = startDeltaX;
				deltaY = startDeltaY;
				listener.onTransform(this);
			} else {
				// Otherwise the pan follows whichever finger moved less.
				if (startDistance1 <= startDistance2) {
					deltaX = startDeltaX;
					deltaY = startDeltaY;
				} else {
					deltaX = startDeltaX2;
					deltaY = startDeltaY2;
				}
				scale = 1;
				listener.onTransform(this);
			}
		}
	}
}
