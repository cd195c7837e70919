/*
 * A circular handle that the user drags on a canvas. onTouchEvent starts a drag when ACTION_DOWN
 * lands near the centre, then moves the centre while keeping the finger's first offset. It reports
 * start, move and end to the EditorPlugin listener and asks it for redraws. draw paints the handle
 * and, for 150 ms after each drag start or end, animates the radius between baseRadius and radius,
 * requesting redraws until the animation finishes.
 */
package com.ixneren.photosuite.editor.plugin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.ixneren.common.geometry.Interpolator2;
import com.ixneren.common.geometry.MathUtils;

public class DragHandle {
	/**
	 * Shared by every handle and created by the first constructor. Its colour is set again before
	 * each circle because another handle may have changed it.
	 */
	private static Paint paint;
	private static int unusedInt1 = 0, unusedInt2 = 0, unusedInt3 = 0, unusedInt4 = 0, unusedInt5 = 0;

	private EditorPlugin listener;
	private float centerX;
	private float centerY;
	/**
	 * Radius while dragging. Also the size of the shadow circle.
	 */
	private float radius;
	/**
	 * Radius while idle.
	 */
	private float baseRadius;
	private int shadowColor;
	private int color;
	private boolean dragging;
	private float touchSlop;
	private float startX;
	private float startY;
	/**
	 * Finger position minus the centre at ACTION_DOWN, so the centre does not jump to the finger.
	 * For example, a centre at (100,100) touched at (105,98) gives an offset of (5,-2), and a move
	 * to (150,120) puts the centre at (145,122).
	 */
	private float offsetX;
	private float offsetY;
	private boolean enabled;
	/**
	 * Zero means no radius animation is running.
	 */
	private long animStartTime;

	public DragHandle(EditorPlugin listener, float baseRadius, float radius, int color, int shadowColor, float touchSlop) {
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		this.listener = listener;
		this.baseRadius = baseRadius;
		this.radius = radius;
		this.color = color;
		this.shadowColor = shadowColor;
		this.touchSlop = touchSlop;
		enabled = true;
	}

	public void setCenter(float x, float y) {
		centerX = x;
		centerY = y;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}
	
	/**
	 * The test area is a square, not a circle, so a touch touchSlop away on both axes still counts
	 * as a hit.
	 */
	private boolean isWithinTouchSlop(float x, float y) {
		return MathUtils.abs(x - centerX) <= touchSlop
				&& MathUtils.abs(y - centerY) <= touchSlop;
	}
	
	public boolean onTouchEvent(MotionEvent event){
		boolean ret = false;
		
		if (!enabled) return false;
		final int action = event.getActionMasked();
		
		final float x = event.getX();
		final float y = event.getY();
		
		if (action == MotionEvent.ACTION_DOWN){
			if (isWithinTouchSlop(x, y)){
				dragging = true;
				startX = centerX;
				startY = centerY;
				offsetX = x - centerX;
				offsetY = y - centerY;
				animStartTime = System.currentTimeMillis();

				listener.requestRedraw();
				listener.onDragStarted(this);
				
				ret = true;
			}

		} else {
			// After a missed ACTION_DOWN, later events return false so that other handlers can
			// take them.
			if (dragging) {
				switch (action) {
				case MotionEvent.ACTION_MOVE:
					float oldCenterX = centerX;
					float oldCenterY = centerY;
					centerX = x - offsetX;
					centerY = y - offsetY;

					// Passes the centre where the drag began and the centre before this move. The
					// new centre is read back through the getters.
					listener.onDragMoved(this, startX, startY, oldCenterX,
							oldCenterY);
					listener.requestRedraw();

					break;
				// A cancelled gesture ends the drag exactly as lifting the finger does.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					dragging = false;
					
					listener.onDragEnded(this);
					animStartTime = System.currentTimeMillis();
					listener.requestRedraw();
					break;
				}
				// Every event during a drag is consumed, including action types the switch
				// ignores.
				ret = true;

			}
		}

		return ret;
	}
	
	void draw(Canvas canvas) {
		if (!enabled) return;
		float actualRadius;
		if (dragging) {
			actualRadius = radius;
		} else {
			actualRadius = baseRadius;
		}
		// After a drag starts or ends, the radius animates between the base and the drag size
		if (animStartTime > 0) {
			int animDurationMs = 150;
			// For example, if the drag started 40 ms ago, diff is 40 and the radius is
			// interpolated. At 150 ms or later, animStartTime drops to 0 and the plain radius is
			// used.
			int diff = (int) (System.currentTimeMillis() - animStartTime);
			if (diff < animDurationMs) {
				if (dragging) {
					actualRadius = Interpolator2.remap(0, animDurationMs, diff,
							baseRadius, radius);
				} else {
					// Here actualRadius still holds baseRadius, so the animation runs from the
					// drag radius back to the base.
					actualRadius = Interpolator2.remap(0, animDurationMs, diff,
							radius, actualRadius);
				}
				// Keeps the redraw loop going until the 150 ms have passed.
				listener.requestRedraw();
			} else {
				animStartTime = 0;
			}
		}

		// The full-size shadow is painted under the handle whenever the drawn radius is smaller,
		// so idle and mid-animation handles show it. It is skipped when the shadow colour is
		// transparent.
		if (actualRadius < radius && shadowColor != Color.TRANSPARENT) {
			paint.setColor(shadowColor);
			canvas.drawCircle(centerX, centerY, radius, paint);
		}
		paint.setColor(color);
		canvas.drawCircle(centerX, centerY, actualRadius, paint);
	}
}
