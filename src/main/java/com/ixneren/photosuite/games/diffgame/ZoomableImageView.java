/*
 * Custom view that draws one bitmap with pan and pinch zoom driven by a MultiTouchDetector. Its
 * state is a scale plus an offset, the bitmap pixel shown at the view centre. applyMatrix turns
 * this state into the Matrix used for drawing and for mapping coordinates in subclasses. Gestures
 * and a 200 ms animation change the state, and clampOffsets keeps the scale at or above the fitted
 * scale and the image covering the view on any axis where it is larger. A synchronized view
 * receives every touch event as well, so two views can pan and zoom together.
 */
package com.ixneren.photosuite.games.diffgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.geometry.Interpolator2;
import com.ixneren.common.geometry.MathUtils;
import com.ixneren.photosuite.editor.ui.MultiTouchDetector;
import com.ixneren.photosuite.editor.ui.MultiTouchListener;

public class ZoomableImageView extends View implements MultiTouchListener {

	private Matrix imageMatrix = new Matrix();
	private float minScale = 1f;
	private float maxScale = 2.5f;
	private Bitmap bitmap = null;
	private Paint bitmapPaint;
	/**
	 * Screen pixels per bitmap pixel; it stays 0 until the first fitToView that has a bitmap and a
	 * non-zero size.
	 */
	private float scale = 0;
	/**
	 * offsetX and offsetY are the bitmap pixel placed at the view centre.
	 */
	private float offsetX;
	private float offsetY;
	private float animStartScale;
	private float animTargetScale;
	private float animStartX;
	private float animTargetX;
	private float animStartY;
	private float animTargetY;
	/**
	 * Zero means no animation is running; while it is non-zero, onDraw advances the animation.
	 */
	private long animStartTime = 0L;
	/**
	 * Receives this view's raw touch events as well.
	 */
	private ZoomableImageView synchronizedView;
	private MultiTouchDetector gestureController;
	private Matrix drawMatrix = new Matrix();
	private float[] boundsPoints = new float[4];

	public ZoomableImageView(Context context) {
		super(context);
		bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		initGestureController(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		initGestureController(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		initGestureController(context);
	}

	private void initGestureController(Context context) {
		gestureController = new MultiTouchDetector(context, this);
	}

	public void setSynchronizedView(ZoomableImageView synchronizedView) {
		this.synchronizedView = synchronizedView;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		fitToView();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * The largest scale at which the whole bitmap fits the view; for example, a 1000x500 bitmap in
	 * a 500x500 view gives min(0.5, 1.0) = 0.5. A bitmap must be set.
	 */
	float getScaleFit() {
		float scale = MathUtils.min((float) getWidth() / bitmap.getWidth(),
				(float) getHeight() / bitmap.getHeight());
		return scale;
	}

	public void fitToView() {
		// The size can still be zero before layout; onSizeChanged calls this again once the size
		// is known.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}

		scale = getScaleFit();
		// Integer division, so an odd width such as 1001 centres on 500.
		offsetX = bitmap.getWidth() / 2;
		offsetY = bitmap.getHeight() / 2;

		invalidate();
	}

	/**
	 * Rebuilds drawMatrix from the current state on each call and always returns the same
	 * instance, so a reference kept by a caller changes on the next call.
	 */
	Matrix getImageMatrix() {
		applyMatrix(drawMatrix);
		return drawMatrix;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (bitmap != null && w != 0 && h != 0) {
			fitToView();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			if (animStartTime != 0L) {
				float period = 200F;
				// Progress is linear over 200 ms. The frame that reaches 1 snaps to the target and
				// ends the animation; earlier frames invalidate to schedule the next one.
				float f = (int) (System.currentTimeMillis() - animStartTime) / period;
				if (f >= 1.0F) {
					f = 1.0F;
					animStartTime = 0L;
				} else {
					invalidate();
				}
				scale = Interpolator2.remap(0.0F, 1.0F, f, animStartScale, animTargetScale);
				offsetX = Interpolator2.remap(0.0F, 1.0F, f, animStartX, animTargetX);
				offsetY = Interpolator2.remap(0.0F, 1.0F, f, animStartY, animTargetY);
				// Keeps each animated frame inside the pan and zoom limits.
				clampOffsets();
			}
			applyMatrix(imageMatrix);
			canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
		}
	}

	/**
	 * Maps bitmap pixels to view pixels by moving the offset point to the origin, scaling, then
	 * moving it to the view centre. Example: with scale 2, offset (100,50) and a 400x300 view,
	 * bitmap (100,50) lands at (200,150) and bitmap (110,50) at (220,150).
	 */
	private void applyMatrix(Matrix matrix) {
		matrix.reset();
		matrix.postTranslate(-offsetX, -offsetY);
		matrix.postScale(scale, scale);
		matrix.postTranslate(getWidth()/2, getHeight()/2);
	}

	public void handleTouch(MotionEvent event) {//kinda sync all views to all gestures from toplevel view
		// Feeds only this view's detector and forwards nothing further, so two views linked to
		// each other do not loop.
		gestureController.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (synchronizedView != null) {
			synchronizedView.handleTouch(event);
		}

		return gestureController.onTouchEvent(event);
	}

	@Override
	public void onMoveStart(MultiTouchDetector detector, float startX, float startY) {
	}

	@Override
	public void onMove(MultiTouchDetector detector, float dx, float dy) {
		if (bitmap != null) {
			animStartTime = 0L;
			// Drag deltas are in screen pixels; dividing by the scale turns them into bitmap
			// pixels, so a 40 px drag at scale 2 moves the offset by 20. Any running animation
			// stops.
			offsetX -= dx / scale;
			offsetY -= dy / scale;
			clampOffsets();
			invalidate();
		}
	}

	@Override
	public void onMoveEnd(MultiTouchDetector detector) {
	}

	@Override
	public void onScaleStart(MultiTouchDetector detector) {
	}

	@Override
	public void onScaleRotate(MultiTouchDetector detector, float scaleFactor, float focusX, float focusY, float rotation) {
		if (bitmap != null) {
			animStartTime = 0L;
			scale *= scaleFactor;

			float scaleFit = getScaleFit();
			// Keeps zoom between the fitted scale and maxScale times it; with a fit of 0.5 and
			// maxScale 2.5 the range is 0.5 to 1.25. Scaling happens around the current offset at
			// the view centre.
			scale = Interpolator2.clamp(scale, scaleFit, maxScale * scaleFit);

			clampOffsets();

			invalidate();
		}
	}

	@Override
	public void onScaleEnd(MultiTouchDetector detector) {
	}

	@Override
	public boolean onTouchBegin(MultiTouchDetector detector, MotionEvent motionEvent) {
		return false;
	}

	void clampOffsets() {
		// Nothing to clamp before a bitmap is set, e.g. when a level starts loading.
		if (bitmap == null) {
			return;
		}
		float scaleFit = getScaleFit();
		// At or below the fitted scale, the image returns to the fitted scale and is centred
		// again.
		if (scale <= scaleFit) {
			scale = scaleFit;
			offsetX = bitmap.getWidth() / 2;
			offsetY = bitmap.getHeight() / 2;
		}
		else {
			applyMatrix(imageMatrix);

			boundsPoints[0] = 0;
			boundsPoints[1] = 0;
			boundsPoints[2] = bitmap.getWidth();
			boundsPoints[3] = bitmap.getHeight();

			// Finds where the bitmap's corners land in view pixels. Example: at scale 2, a left
			// edge at 30 leaves a gap, so offsetX grows by 30/2 = 15 bitmap pixels and the left
			// edge moves back to 0.
			imageMatrix.mapPoints(boundsPoints);
			float left = boundsPoints[0];
			float top = boundsPoints[1];
			float right = boundsPoints[2];
			float bottom = boundsPoints[3];

			//clamp horizontal
			if (right - left < getWidth()) {
				//image width less than screen width => align center horizontal
				offsetX = bitmap.getWidth() / 2;
			}
			else if (left > 0) {
				//stuck on left side
				offsetX = offsetX + left / scale;
			}
			else if (right < getWidth()) {
				//stuck on right side
				offsetX = offsetX - (getWidth() - right) / scale;
			}

			//clamp vertical
			if (bottom - top < getHeight()) {
				//image height less than screen height => align center vertical
				offsetY = bitmap.getHeight() / 2;
			}
			else if (top > 0) {
				//stuck on top side
				offsetY = offsetY + top / scale;
			}
			else if (bottom < getHeight()) {
				//stuck on bottom side
				offsetY = offsetY - (getHeight() - bottom) / scale;
			}
		}
	}

	/**
	 * relX and relY are fractions of the image and zoom is a multiple of the fitted scale; onDraw
	 * then interpolates from the current state to this target over 200 ms. A bitmap must be set.
	 */
	public void startAnimation(float relX, float relY, float zoom) {
		this.animStartScale = this.scale;
		this.animTargetScale =  getScaleFit() * zoom;

		this.animStartX = this.offsetX;
		this.animStartY = this.offsetY;
		this.animTargetX = bitmap.getWidth() * relX;
		this.animTargetY = bitmap.getHeight() * relY;

		this.animStartTime = System.currentTimeMillis();

		invalidate();
	}
}
