package com.ixneren.photosuite.editor.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.ixneren.common.geometry.LineSegment;
import com.ixneren.common.geometry.MathUtils;

public class MultiTouchDetector {

	private float panThreshold;
	private float spanThreshold;
	private float angleThreshold=2;
	private boolean rotationEnabled=false;

	private float downX, downY;
	private float secondDownX, secondDownY;
	private float lastSpan;
	private float currentX, currentY;
	private float secondX, secondY;

	/**
	 * 0 idle, 1 one-finger move, 2 two-finger move, 3 pinch. finishState ends whichever is active.
	 */
	private int state=0;
	private int pointerId=-1;
	private int secondPointerId=-1;
	private boolean singlePointer=true;

	private MultiTouchListener listener;

	public MultiTouchDetector(Context context, MultiTouchListener listener) {
		this.listener=listener;
		float density=context.getResources().getDisplayMetrics().density;
		// Scaled by density: at density 2 a pan needs 24 px and a pinch 48 px.
		panThreshold = 12 * density; // minimum movement before a move starts
		spanThreshold = 24 * density; // minimum span change before a pinch starts
	}

	public boolean onTouchEvent(MotionEvent event) {
		int pointerAction = event.getAction() & MotionEvent.ACTION_MASK;
		boolean result=false;
		switch (pointerAction) {
			case MotionEvent.ACTION_DOWN:
				// On ACTION_DOWN this index is 0, so pointerId is that of the first finger.
				pointerId=event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
				secondPointerId=-1;
				int index=event.findPointerIndex(pointerId);
				if (index>-1) {
					downX=event.getX(index);
					downY=event.getY(index);
				}
				singlePointer=true;
				listener.onTouchBegin(this, event);
				result=true;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the first extra finger is tracked; later fingers are ignored until it
				// lifts.
				if (secondPointerId<0) {
					// we have received the first ACTION_POINTER_DOWN: reset state and send a cancel event to the listener
					finishState();
					// The listener gets a synthetic CANCEL to end any single-touch handling. The
					// event is recycled immediately, so it must not be kept.
					MotionEvent cancelEvent=MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_CANCEL, currentX, currentY, 0);
					listener.onTouchBegin(this, cancelEvent);
					cancelEvent.recycle();
					singlePointer=false;
					// set the second pointer
					secondPointerId=event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
					index=event.findPointerIndex(secondPointerId);
					if (index>-1) {
						secondDownX=event.getX(index);
						secondDownY=event.getY(index);
					}
					// recompute the move event
					handleMove(event);
				}
				result=true;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int upPointerId=event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
				if (upPointerId==secondPointerId) {
					// we have received the ACTION_POINTER_UP for the second pointer: we can just change the secondPointerId to -1 and track the first pointer
					secondPointerId=-1;
					result=true;
				} else if (upPointerId==pointerId) {
					// If the first finger lifts, the second becomes the primary pointer.
					pointerId=secondPointerId;
					downX=secondDownX;
					downY=secondDownY;
					secondPointerId=-1;
					result=true;
				}
				if (result==true) {
					// Baselines are reset to current positions so the remaining finger does not
					// produce a jump.
					finishState();
					index=event.findPointerIndex(pointerId);
					if (index>-1) {
						downX=event.getX(index);
						downY=event.getY(index);
					}
					handleMove(event);
				}
				result=true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				finishState();
				// After a multi-touch gesture UP is swallowed, because the listener already
				// received a CANCEL.
				if (singlePointer==true) {
					// only one pointer was involved, so pass the event on to the listener
					listener.onTouchBegin(this, event);
				}
				singlePointer=true;
				result=true;
				break;
			case MotionEvent.ACTION_MOVE:
				boolean movedEnough=true;
				if (singlePointer==true && secondPointerId==-1) {
					// A true from onTouchBegin keeps this single-finger move out of the detector;
					// with two pointers it is not consulted.
					movedEnough=!listener.onTouchBegin(this, event);
				}
				if (movedEnough==true) {
					handleMove(event);
				}
				result=true;
				break;
		}
		return result;
	}

	/**
	 * Does nothing when idle, so calling it repeatedly is harmless.
	 */
	private void finishState() {
		if (state==1) {
			listener.onMoveEnd(this);
		} else if (state==2) {
			listener.onMoveEnd(this);
		} else if (state==3) {
			listener.onScaleEnd(this);
		}
		state=0;
	}

	private void handleMove(MotionEvent event) {
		boolean updated=true; // if updated is false after the moves, we have not yet accumulated enough movement since the last actual update, so we skip this event
		if (pointerId>=0) {
			// With one pointer, getX() reads index 0, which is then the tracked finger.
			if (event.getPointerCount()<=1) {
				currentX=event.getX();
				currentY=event.getY();
			} else {
				int index=event.findPointerIndex(pointerId);
				if (index>-1) {
					currentX=event.getX(index);
					currentY=event.getY(index);
				}
			}
			if (secondPointerId>=0) {
				int index=event.findPointerIndex(secondPointerId);
				if (index>-1) {
					secondX=event.getX(index);
					secondY=event.getY(index);
				}
			}

			float dx=currentX-downX;
			float dy=currentY-downY;

			if (state==1) { // in moving state
				listener.onMove(this, dx, dy);
			} else if (state==2) { // we are moving after having pinched
				// keep moving
				listener.onMove(this, dx, dy);
				// check if not back to pinching
				float span=LineSegment.distance(currentX, currentY, secondX, secondY);
				float deltaSpan=MathUtils.abs(span-lastSpan);
				float gestureAngle=getRotation();
				if (deltaSpan>spanThreshold || MathUtils.abs(gestureAngle)>angleThreshold) {
					// forget about the move, and consider this a pinch
					finishState();
					state=3;
					listener.onScaleStart(this);
					lastSpan=span;
				}
			} else if (state==3) { // we are pinching already
				float baseSpan=LineSegment.distance(downX, downY, secondDownX, secondDownY);
				float span=LineSegment.distance(currentX, currentY, secondX, secondY);
				// Incremental factor relative to the last accepted event: span 220 against
				// baseline 200 gives 1.1.
				float scaleFactor=span/baseSpan;
				float gestureAngle=getRotation();

				// Changes inside 0.995..1.015 and under 1 degree are not reported; the baseline is
				// kept so they accumulate.
				if (scaleFactor<=0.995f || scaleFactor>=1.015f || gestureAngle<=-1 || gestureAngle>=1) {
					// the pinch is still on
					float scaleFocusX=(currentX+secondX)/2;
					float scaleFocusY=(currentY+secondY)/2;
					listener.onScaleRotate(this, scaleFactor, scaleFocusX, scaleFocusY, gestureAngle);
				} else {
					float deltaSpan=MathUtils.abs(span-baseSpan);
					if ((MathUtils.abs(dx)<panThreshold && MathUtils.abs(dy)<panThreshold) || deltaSpan>=panThreshold || MathUtils.abs(gestureAngle)>=angleThreshold) {
						// not enough movement since the last pinch to consider the user wants to move and scale at the same time
						updated = false;
					} else {
						// change to moving after pinching
						finishState();
						state=2;
						listener.onMoveStart(this, currentX, currentY);
						lastSpan=span;
					}
				}
			} else { // no state yet
				if (pointerId>=0 && secondPointerId>=0) {
					// two fingers down since the last finger change
					float baseSpan=LineSegment.distance(downX, downY, secondDownX, secondDownY);
					float span=LineSegment.distance(currentX, currentY, secondX, secondY);
					float gestureAngle=getRotation();
					float deltaSpan=MathUtils.abs(span-baseSpan);

					if (deltaSpan>spanThreshold || MathUtils.abs(gestureAngle)>angleThreshold) {
						// there has been great pinching/twisting, so it is obviously not a pan
						state=3;
						listener.onScaleStart(this);
						lastSpan=span;
					} else if ((MathUtils.abs(dx)>=panThreshold || MathUtils.abs(dy)>=panThreshold) && deltaSpan<panThreshold && MathUtils.abs(gestureAngle)<angleThreshold) {
						// not enough twisting/pinching, and we've moved more than the threshold: it must be a move, start moving
						state=2;
						listener.onMoveStart(this, currentX, currentY);
						lastSpan=span;
					} else {
						// not enough movement since the last pinch to consider the user wants to move
						updated = false;
					}
				} else {
					// only one finger down since the last finger change
					if (MathUtils.abs(dx)<panThreshold && MathUtils.abs(dy)<panThreshold) {
						// not enough movement since the last finger change to consider the user wants to move
						updated = false;
					} else {
						state=1;
						listener.onMoveStart(this, currentX, currentY);
					}
				}
			}
			// Baselines advance after each accepted step, so onMove deltas and scale factors are
			// relative to the previous report, not the first touch.
			if (updated) {
				downX=currentX;
				downY=currentY;
				secondDownX=secondX;
				secondDownY=secondY;
			}
		}
	}

	/**
	 * Returns 0 while rotationEnabled is false, its initial value.
	 */
	private float getRotation() {
		float result=0;
		if (rotationEnabled) {
			result=MathUtils.toDegrees(
					LineSegment.angle(downX, downY, secondDownX, secondDownY)-LineSegment.angle(currentX, currentY, secondX, secondY)
					)%360;
			if (result<=-180) {
				result=result+180;
			} else if (result>180) {
				result=result-360;
			}
		}
		return result;
	}

}
