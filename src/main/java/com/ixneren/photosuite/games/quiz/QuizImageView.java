/*
 * Custom View that draws a current bitmap and an optional outgoing one, each scaled to fit the
 * padded content area and moved through a TransitionState over time. While neither bitmap is set,
 * it draws a spinning arc instead. setBitmap swaps images instantly, setBitmapAnimated slides the
 * old image out while the new one slides in, and setBitmapWithMotion animates the new image from a
 * given start pose. onDraw drops finished transitions, draws the previous bitmap and then the
 * current one, and keeps invalidating while anything animates or the spinner shows.
 * setBitmapLoadFailed paints an error message into a bitmap and shows it through setBitmap.
 */
package com.ixneren.photosuite.games.quiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ixneren.common.android.DensityUtils;
import com.ixneren.common.android.HorizontalAlignment2;
import com.ixneren.common.android.TextPositioner;
import com.ixneren.common.android.VerticalAlignment2;
import com.ixneren.common.geometry.Interpolator2;
import com.ixneren.common.geometry.MathUtils;
import com.ixneren.photosuite.colors.ColorResources;
import com.ixneren.photosuite.colors.StringIds;

public class QuizImageView extends View {

	private static Interpolator interpolator = new DecelerateInterpolator();

	private Bitmap currentBitmap;
	/**
	 * When currentTransition is null, the current bitmap is drawn centered at scale 1 with full
	 * alpha.
	 */
	private TransitionState currentTransition;
	private Bitmap previousBitmap;
	/**
	 * onDraw clears previousBitmap only after a non-null previousTransition has finished.
	 */
	private TransitionState previousTransition;
	private Matrix imageMatrix = new Matrix();
	private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF loadingArcRect = new RectF();

	public QuizImageView(Context context) {
		super(context);
		initPaints(context);
	}


	public QuizImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public QuizImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}

	private void initPaints(Context context) {
		strokePaint.setColor(Color.LTGRAY);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(DensityUtils.dpToPx(context, 4));
	}

	/**
	 * Takes the spec size, or 800x600 when unconstrained, then shrinks one side so the result is
	 * 4:3 landscape.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int defaultWidth = 800;
		int defaultHeight = 600;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		// Measure Width
		if (widthMode == MeasureSpec.EXACTLY) {
			// Must be this size
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			width = Math.min(defaultWidth, widthSize);
		} else {
			// Be whatever you want
			width = defaultWidth;
		}

		// Measure Height
		if (heightMode == MeasureSpec.EXACTLY) {
			// Must be this size
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			height = Math.min(defaultHeight, heightSize);
		} else {
			// Be whatever you want
			height = defaultHeight;
		}

		// rescale to match image aspect ratio
		int modifiedWidth = 3 * width / 4;
		// For 800x800: modifiedHeight 1066 exceeds 800, so height becomes 600, giving 800x600. For
		// 400x200: 300 exceeds 200, so width becomes 266. The result can be smaller than an
		// EXACTLY spec.
		int modifiedHeight = 4 * height / 3;

		if (modifiedHeight > width) {
			height = modifiedWidth;
		} else if (modifiedWidth > height) {
			width = modifiedHeight;
		}

		setMeasuredDimension(width, height);

	}

	/**
	 * Centers the spinner's square bounds. The radius is 10% of the height, capped at 28dp; for
	 * example, h=400 gives 40px unless 28dp is smaller.
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		final float radius = MathUtils.min(0.1f * h, DensityUtils.dpToPx(getContext(), 28));
		loadingArcRect.left = w/2 - radius;
		loadingArcRect.right = w/2 + radius;
		loadingArcRect.top = h/2 - radius;
		loadingArcRect.bottom = h/2 + radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = System.currentTimeMillis();

		// Finished transitions are dropped first, so the final frame uses the static defaults; the
		// outgoing bitmap is released together with its transition.
		if (previousTransition  != null && previousTransition.isFinished(now)) {
			previousTransition = null;
			previousBitmap = null;
		}

		if (currentTransition != null && currentTransition.isFinished(now)) {
			currentTransition = null;
		}

		drawBitmapWithTransition(canvas, previousBitmap, previousTransition, now);
		drawBitmapWithTransition(canvas, currentBitmap, currentTransition, now);

		if (currentTransition != null || previousTransition != null) {
			invalidate(); // animating
		}

		if (previousBitmap == null && currentBitmap == null) {
			//draw spinner
			long d = now % 1200;
			float f = d / 1200f;

			float startAngle = f * 360f;
			float sweep = 30 + 120* (float)Math.sin(f * Math.PI);

			canvas.drawArc(loadingArcRect, startAngle, sweep, false, strokePaint);
			invalidate();
		}
	}

	private void drawBitmapWithTransition(Canvas canvas, Bitmap bitmap, TransitionState transition, long now) {
		if (bitmap == null) {
			return;
		}

		float x = 0.5f;
		float y = 0.5f;
		float scale = 1f;
		float rot = 0f;
		float alpha = 1f;

		// A zero content size occurs before layout, and drawing is skipped then.
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || contentWidth == 0 || contentHeight == 0) {
			return;
		}

		// scale to fit largest dimension
		float fitScale = MathUtils.min(contentWidth/((float) bitmap.getWidth()), contentHeight / ((float) bitmap.getHeight()));
		// fitScale keeps the whole bitmap inside the content area: 1600x1200 into 800x500 gives
		// min(0.5, 0.4167), so 667x500.
		float finalWidth = bitmap.getWidth() * fitScale;
		float finalHeight = bitmap.getHeight() * fitScale;


		if (transition != null) {
			// v is the elapsed time remapped onto 0..1 of the duration.
			int passedTime = (int) (now - transition.startTimeMillis);

			float v = Interpolator2.remap(0, transition.durationMillis, passedTime, 0f, 1f);
			// With a fade plus a move, the first half only fades at the start pose. The second
			// half then moves, scales and rotates at alpha 1, because alpha keeps its initial
			// value there.
			if (transition.hasMotion()) {
				if (v < 0.5f) {
					alpha = Interpolator2.remap(0, 0.5f, v, transition.startAlpha, transition.endAlpha);
					x = transition.startX;
					y = transition.startY;
					scale = transition.startScale;
					rot = transition.startRotation;
				} else {
					float p2 = Interpolator2.remap(0.5f, 1, v, 0f, 1f);
					float i = interpolator.getInterpolation(p2);

					// Position uses the decelerated value, while scale and rotation follow p2
					// linearly; the single-phase branch below splits the same way on v.
					x = Interpolator2.remap(0f, 1f, i, transition.startX, transition.endX);
					y = Interpolator2.remap(0f, 1f, i, transition.startY, transition.endY);

					scale = Interpolator2.remap(0f, 1f, p2, transition.startScale, transition.endScale);
					rot = Interpolator2.remap(0f, 1f, p2, transition.startRotation, transition.endRotation);
				}

			} else {
				float i = interpolator.getInterpolation(v);
				x = Interpolator2.remap(0f, 1f, i, transition.startX, transition.endX);
				y = Interpolator2.remap(0f, 1f, i, transition.startY, transition.endY);

				scale = Interpolator2.remap(0f, 1f, v, transition.startScale, transition.endScale);
				rot = Interpolator2.remap(0f, 1f, v, transition.startRotation, transition.endRotation);
				alpha = Interpolator2.remap(0f, 1f, v, transition.startAlpha, transition.endAlpha);
			}

		}

		// Moves the bitmap point at fraction (x, y) of its size to the origin, then scales and
		// rotates around it and places it at the view center. x=0.5 centers the image, and x=1.5
		// shifts it one scaled width left. This center ignores padding, unlike fitScale.
		imageMatrix.reset();
		imageMatrix.postTranslate(-bitmap.getWidth()*x, -bitmap.getHeight()*y);
		imageMatrix.postScale(scale*fitScale, scale*fitScale);
		imageMatrix.postRotate(rot);
		imageMatrix.postTranslate(getWidth()/2, getHeight()/2);
		bitmapPaint.setAlpha((int)(alpha*255));
		canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
	}

	/**
	 * Builds an error card the size of the view, or 600x450 before layout. With showReloadButton,
	 * the message sits just above the middle and an upper-case bold accent reload label just
	 * below; otherwise the message is centered.
	 */
	public void setBitmapLoadFailed(boolean showReloadButton) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			width = 600;
			height = 450;
		}

		Bitmap errorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c  = new Canvas(errorBitmap);
		errorBitmap.eraseColor(0xffe0e0e0);

		Paint textPaint = new Paint();
		textPaint.setColor(0xff808080);
		textPaint.setTextSize(DensityUtils.dpToPx(getContext(), 16));

		String s = getContext().getString(StringIds.failed_to_load_photo);
		// Shrinks the text until it fits 90% of the width; the reload label reuses this size.
		TextPositioner.fitTextSize(textPaint, s, width*0.9f);
		float margin = DensityUtils.dpToPx(getContext(), 4);
		c.drawText(s,
				TextPositioner.getTextX(0, width, HorizontalAlignment2.CENTER, textPaint, s),
				showReloadButton ? TextPositioner.getTextY(0, height/2 - margin, VerticalAlignment2.BOTTOM, textPaint) : TextPositioner.getTextY(0, height, VerticalAlignment2.CENTER, textPaint),
				textPaint);

		if (showReloadButton) {
			String reloadTxt = getContext().getString(StringIds.reload).toUpperCase();
			float textX = TextPositioner.getTextX(0, width, HorizontalAlignment2.CENTER,
					textPaint, reloadTxt);
			float textY = TextPositioner.getTextY(height/2 + margin, height, VerticalAlignment2.TOP,
					textPaint);
			textPaint.setColor(android.support.v4.content.ContextCompat.getColor(getContext(), ColorResources.accent));
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			c.drawText(reloadTxt,
					textX,
					textY,
					textPaint);

		}

		setBitmap(errorBitmap);

	}

	/**
	 * Drops the previous bitmap and all transitions, so the new bitmap appears at once.
	 */
	public void setBitmap(Bitmap b) {
		previousBitmap = null;
		previousTransition = null;
		currentBitmap = b;
		currentTransition = null;
		invalidate();
	}

	public Bitmap getBitmap() {
		return currentBitmap;
	}

	/**
	 * Both transitions take 500ms. The old anchor moves from 0.5 to 1.5, sliding the old image out
	 * to the left, while the new anchor moves from -1.5 to 0.5, bringing the new image in from the
	 * right. Alpha stays 1, so hasMotion is false.
	 */
	public void setBitmapAnimated(Bitmap b) {
		previousBitmap = currentBitmap;
		previousTransition = new TransitionState();
		previousTransition.durationMillis = 500;
		previousTransition.endX = 1.5f;

		currentBitmap = b;
		currentTransition = new TransitionState();
		currentTransition.durationMillis = 500;
		currentTransition.startX = -1.5f;

		invalidate();
	}

	/**
	 * Animates toward the centered, full-size, opaque defaults. previousTransition is left
	 * unchanged, so the old bitmap stays beneath until an existing previous transition ends.
	 */
	public void setBitmapWithMotion(Bitmap b, float startX, float startY, float startScale, float startRotation, float startAlpha, int durationMillis) {
		previousBitmap = currentBitmap;
		currentBitmap = b;

		currentTransition = new TransitionState();
		currentTransition.durationMillis = durationMillis;

		currentTransition.startX = startX;
		currentTransition.startY = startY;
		currentTransition.startScale = startScale;
		currentTransition.startAlpha = startAlpha;
		currentTransition.startRotation = startRotation;

		invalidate();
	}
}
