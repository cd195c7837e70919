/*
 * Draws a looping 1.5-second two-finger drag animation around a paper shape at the view center. In
 * the first and last 15% of each loop, the hand moves vertically toward or away from its resting
 * point while the paper stays still. In between, the paper, two touch dots and the hand all swing
 * left and right through one full sine period, sharing one offset. The hand outline is parsed once
 * into a static path, and each frame calls invalidate to keep the loop going.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.ixneren.common.geometry.Interpolator2;

public class OnboardAnimationGestureTwoFingerDragView extends PaperView {
	
	private Rect bounds = new Rect();
	
	private Path scratchPath = new Path();
	private Matrix matrix = new Matrix();
	
	/**
	 * Built on first draw and shared by all instances; it is only ever copied into scratchPath,
	 * never transformed in place.
	 */
	private static Path handPath = null;
	
	public OnboardAnimationGestureTwoFingerDragView(Context context) {
		super(context);
	}

	public OnboardAnimationGestureTwoFingerDragView(Context context, AttributeSet attrset) {
		super(context, attrset);
	}

	public OnboardAnimationGestureTwoFingerDragView(Context context, AttributeSet attrset, int i) {
		super(context, attrset, i);
	}
	
	@TargetApi(21)
	public OnboardAnimationGestureTwoFingerDragView(Context context, AttributeSet attrset, int i, int j) {
		super(context, attrset, i, j);
	}
	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w==0 || h==0) {
			return;
		}
		
		bounds.top = 0;
		bounds.left = 0;
		bounds.bottom = h;
		bounds.right = w;

	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Sizes scale with the shorter side; for dim 400, paperScale is 100, the touch dots have
		// radius 20 and the hand scale is 144.
		int dim = Math.min(bounds.width(), bounds.height());
		float touchPointRadius = .05f * dim;
		float handScale = 0.36f * dim;
		float paperScale = .25f * dim;
		float dragDuration = 1500;
		
		boolean isTouchPointDown = false;

		long animTime = System.currentTimeMillis() - getAnimationStartTime();
		
		if (animTime<0) {
			animTime = 0;
		}
		// The float duration is truncated to 1500 ms for the modulo; elapsed time 3200 ms gives
		// 200 ms and ratio about 0.133.
		int loopDuration = (int)dragDuration;
		animTime = animTime % loopDuration;
		float ratio = animTime/(float)loopDuration;

		float dragFromX = 0f;
		float dragFromY = 0f;
		float dragToX = 0f;	
		float dragToY = 0f;
		
		// During approach and lift-off, only the hand's vertical offset changes, at most 0.25
		// times paperScale (25 px for paperScale 100); the paper and touch dots are not moved or
		// drawn offset.
		if (ratio<.15f) {
			float sineRatio = Interpolator2.remap(0f, .15f, ratio, 1f, 0f);
			dragFromY += sineRatio * .25f * paperScale;
		} else if (ratio>.85f) {
			float sineRatio = Interpolator2.remap(.85f, 1f, ratio, 0f, 1f);
			dragFromY += sineRatio * .25f * paperScale;
		} else {
			isTouchPointDown = true;
			float horizontalRatio = Interpolator2.remap(.15f, .85f, ratio, 0f, 1f);
			
			// The sine is 0 at both ends of the drag phase, so the paper returns to center without
			// a jump when the fingers lift; at horizontalRatio 0.25 it peaks at 0.6 times
			// paperScale, which is 60 px.
			dragToX = (float) Math.sin(2.0*Math.PI*horizontalRatio) * .6f * paperScale;
			dragFromX = dragToX;
			// Resets the vertical offset, so the drag is purely horizontal.
			dragFromY = dragToY;
		}
		
		
		buildShapePath(scratchPath, paperScale);
		matrix.reset();
		matrix.postTranslate(bounds.exactCenterX(), bounds.exactCenterY());
		// The paper moves with the fingers only while they are down.
		if (isTouchPointDown) {
			matrix.postTranslate(dragFromX, dragFromY);
		}
		
		scratchPath.transform(matrix);
		canvas.drawPath(scratchPath, getPaperPaint());
		
		if (isTouchPointDown) {
			matrix.reset();
			
			matrix.postTranslate(bounds.exactCenterX() + dragFromX, bounds.exactCenterY() + dragFromY);
			scratchPath.reset();
			scratchPath.addCircle(0, 0, touchPointRadius, Direction.CCW);
			// The second finger's dot sits up and to the right of the first, at (0.3, -0.16) times
			// paperScale.
			scratchPath.addCircle(.3f*paperScale, -.16f*paperScale, touchPointRadius, Direction.CCW);
			scratchPath.transform(matrix);
			
			canvas.drawPath(scratchPath, getTouchPointPaint());
		}

		if (handPath==null) {
			initHandPath();
		}
		
		matrix.reset();
		// The offset is in hand-path units and is applied before scaling; it places the outline
		// relative to the drag point, which is the same point as the first touch dot.
		matrix.postTranslate(-.28f, -0.1f);
		matrix.postScale(handScale, handScale);
		matrix.postTranslate(dragFromX + bounds.exactCenterX(), dragFromY + bounds.exactCenterY());
		
		handPath.transform(matrix, scratchPath);
		canvas.drawPath(scratchPath, getHandFillPaint());
		canvas.drawPath(scratchPath, getStrokePaint());
		
		invalidate();
		
	}
	
	private void initHandPath() {

		handPath = PathParser.parse("M 0.403 1.26 L 0.757 1.263 C 0.757 1.263 0.823 1.107 0.846 1.077 C 0.869 1.047 0.908 0.971 0.928 0.929 C 0.948 0.887 1 0.638 0.957 0.578 C 0.915 0.519 0.839 0.533 0.82 0.555 C 0.802 0.577 0.804 0.615 0.804 0.615 C 0.804 0.615 0.819 0.496 0.787 0.47 C 0.755 0.444 0.731 0.431 0.688 0.44 C 0.645 0.449 0.625 0.475 0.625 0.508 C 0.625 0.541 0.635 0.614 0.635 0.614 C 0.635 0.614 0.597 0.104 0.546 0.037 C 0.521 0 0.467 0.002 0.445 0.031 C 0.416 0.068 0.443 0.446 0.443 0.486 C 0.444 0.527 0.449 0.634 0.449 0.634 C 0.449 0.634 0.429 0.367 0.416 0.281 C 0.402 0.2 0.392 0.079 0.317 0.074 C 0.242 0.068 0.247 0.22 0.25 0.344 C 0.252 0.468 0.267 0.701 0.271 0.732 C 0.274 0.763 0.303 0.817 0.303 0.817 C 0.303 0.817 0.16 0.626 0.114 0.617 C 0.069 0.607 0.033 0.62 0.02 0.65 C 0.006 0.681 0 0.743 0.032 0.782 C 0.065 0.821 0.216 0.954 0.252 1.002 C 0.288 1.05 0.402 1.254 0.402 1.254 L 0.403 1.26 Z").toPath();
	}

}
