/*
 * Draws a looping two-second tap animation: a hand moves in from the lower left to a fixed point
 * and shows a touch dot, then a filled rectangle behind a small gray shape shrinks from the top
 * down, and finally the hand returns while the rectangle fades back in. The shape, its bounds and
 * the hand outline are static paths built on first draw and shared by every instance. Timing comes
 * from getAnimationStartTime in PaperView, and each frame calls invalidate to request the next
 * one.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ixneren.common.geometry.Interpolator2;

public class OnboardAnimationGestureTapToRemoveBackgroundView extends PaperView {
	
	/**
	 * View-sized rectangle anchored at the origin; it stays empty until the first non-zero size
	 * arrives, so dim is 0 before layout.
	 */
	private Rect bounds = new Rect();
	
	private Path scratchPath = new Path();
	private Matrix matrix = new Matrix();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Both paths are built lazily in onDraw and then reused; every frame transforms them into
	 * scratchPath rather than in place, so the shared shapes stay in unit coordinates.
	 */
	private static Path handPath = null;
	private static Path dragPath = null;
	
	/**
	 * Valid only after initHandPath has run; it encloses the gray shape and is the full-size
	 * rectangle that the drag phase shrinks.
	 */
	private static RectF handBounds = new RectF();

	public OnboardAnimationGestureTapToRemoveBackgroundView(Context context) {
		super(context);
		initStroke(context);
	}

	public OnboardAnimationGestureTapToRemoveBackgroundView(Context context, AttributeSet attrset) {
		super(context, attrset);
		initStroke(context);
	}

	public OnboardAnimationGestureTapToRemoveBackgroundView(Context context, AttributeSet attrset, int i) {
		super(context, attrset, i);
		initStroke(context);
	}
	
	@TargetApi(21)
	public OnboardAnimationGestureTapToRemoveBackgroundView(Context context, AttributeSet attrset, int i, int j) {
		super(context, attrset, i, j);
		initStroke(context);
	}
	
	private void initStroke(Context context) {
		paint.setStyle(Style.FILL);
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
		
		// The shorter side sets every size, so the drawing fits either orientation; for a 400x600
		// view dim is 400, the touch dot radius is 20 and the hand scale is 144.
		int dim = Math.min(bounds.width(), bounds.height());
		float touchPointRadius = .05f * dim;
		float handScale = 0.36f * dim;
		
		if (handPath==null) {
			initHandPath();
		}
		
		boolean isTouchPointDown = false;

		// Negative elapsed time is clamped, and the modulo makes the animation loop; for example
		// 4500 ms gives 500 ms and ratio 0.25.
		long animTime = System.currentTimeMillis() - getAnimationStartTime();
		
		if (animTime<0) {
			animTime = 0;
		}
		int loopDuration = 2000;
		animTime = animTime % loopDuration;
		float ratio = animTime/(float)loopDuration;

		float touchFromX = -.4f * dim;
		float touchFromY = .15f * dim;
		float touchX = -.18f * dim;	
		float touchY = -.4f * dim;
		
		// Phases by ratio: up to 0.3 the hand travels in, up to 0.4 the touch dot shows, up to 0.8
		// dragRatio falls from 1 toward -0.2, and after that the hand travels back out.
		float dragRatio = 1f;
		if (ratio<=.3f) {
			touchX = Interpolator2.remap(0, .3f, ratio, touchFromX, touchX);
			touchY = Interpolator2.remap(0, .3f, ratio, touchFromY, touchY);
		} else if (ratio<=.4f) {
			isTouchPointDown = true;
		} else if (ratio<=.80f) {
			dragRatio = Interpolator2.remap(.4f, .8f, ratio, 1f, -0.2f);
		} else {
			touchX = Interpolator2.remap(0.8f, 1f, ratio, touchX, touchFromX);
			touchY = Interpolator2.remap(0.8f, 1f, ratio, touchY, touchFromY);
		}
		
		// The rectangle fades in from alpha 0 over the final phase, once dragRatio is back to its
		// default of 1.
		int alpha = 255;
		if (ratio>.8f) {
			alpha = (int)Interpolator2.remap(.8f, 1f, ratio, 0f, 255f);
		}
		
		
		matrix.reset();		
		
		// The unit-space shape is scaled by dim and then centered, so handBounds (-0.3, -0.5, 0.3,
		// 0.1) becomes a 240 px square for dim 400.
		matrix.postScale(dim, dim);
		
		// translate origin to center:
		matrix.postTranslate(bounds.exactCenterX(), bounds.exactCenterY());
		
		// Once dragRatio is at or below zero, the rectangle is skipped entirely for the rest of
		// the drag phase.
		if (dragRatio>0f) {
			// the filled area shrinks from the top down as dragRatio goes from 1 to 0
			float progressHandY = Interpolator2.remap(1f, 0f, dragRatio, handBounds.top, handBounds.bottom);

			scratchPath.reset();
			scratchPath.addRect(handBounds.left, progressHandY, handBounds.right, handBounds.bottom, Direction.CCW);
			paint.setColor(0xff355984);
			// setColor has just restored full opacity, so alpha is applied afterward.
			if (alpha<255) {
				paint.setAlpha(alpha);
			}
			
			scratchPath.transform(matrix);
			canvas.drawPath(scratchPath, paint);
		}

		handPath.transform(matrix, scratchPath);
		
		// Setting an opaque color here also clears any fade alpha, so the gray shape never fades.
		paint.setColor(0xff808080);
		canvas.drawPath(scratchPath, paint);
		
		if (isTouchPointDown) {
			matrix.reset();
			
			matrix.postTranslate(bounds.exactCenterX() + touchX, bounds.exactCenterY() + touchY);
			scratchPath.reset();
			scratchPath.addCircle(0, 0, touchPointRadius, Direction.CCW);
			scratchPath.transform(matrix);
			
			canvas.drawPath(scratchPath, getTouchPointPaint());
		}
		
		if (dragPath==null) {
			dragPath = OnboardAnimationGestureDragView.createHandPath(); 
		}
		
		matrix.reset();
		// This offset is in the hand path's own units, applied before scaling; with handScale 144
		// it shifts the hand about 40 px left of the touch point.
		matrix.postTranslate(-.28f, 0f);
		
		matrix.postScale(handScale, handScale);
		
		matrix.postTranslate(bounds.exactCenterX() + touchX, bounds.exactCenterY() + touchY);
		
		dragPath.transform(matrix, scratchPath);
		canvas.drawPath(scratchPath, getHandFillPaint());
		canvas.drawPath(scratchPath, getStrokePaint());
		
		
		// Requests another frame right away, so the animation keeps running as long as the view
		// draws.
		invalidate();
		
	}
	
	private void initHandPath() {
		handPath = new Path();
		
		// The shape spans y from -0.5 to 0.1: a circle of radius 0.16 at y -0.2, above a curved
		// base that runs from x -0.3 to 0.3.
		float cursorTop = -.5f;
		float baseTop = cursorTop + .6f;
		
		handPath.addCircle(0,  (cursorTop + baseTop)/2f, .16f, Direction.CCW);
		handPath.moveTo(-.3f, baseTop);
		handPath.quadTo(-.3f/2f,  baseTop - .1f, 0, baseTop - .1f);
		handPath.quadTo(.3f/2f,  baseTop - .1f, .3f, baseTop);
		handPath.close();
		
		handBounds.set(-0.6f/2f, cursorTop, 0.6f/2f, baseTop);
		
	}

}
