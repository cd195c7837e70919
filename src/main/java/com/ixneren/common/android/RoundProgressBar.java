/*
 * Draws a circular progress indicator. While progress is indeterminate or still zero, it spins a
 * pre-rendered 60-degree accent arc. Otherwise it shows the label text in the middle of a faint
 * full ring, with a solid arc that grows clockwise from the top. Size changes recompute the
 * center, the outer radius (half the smaller side) and an inner radius at 85% of it, and drop the
 * cached spinner bitmap. Progress updates set a target angle and start a 120 ms animation from the
 * previous target; onDraw keeps calling invalidate() while an animation runs.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.ProgressBar;

import com.ixneren.common.geometry.Interpolator2;
import com.ixneren.common.geometry.MathUtils;

/**
 * A progress bar with a ring.
 */
public class RoundProgressBar extends ProgressBar {
	
	/**
	 * Outer radius of the ring band, half the smaller view side; drawArc uses it together with
	 * innerRadius.
	 */
	private float radius;
	private float innerRadius;
	private float centerX;
	private float centerY;
	
	private Path arcPath = new Path();
	private RectF arcBounds = new RectF();
	
	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint crossPaint = null;
	
	private int textColor = 0xFF808080;
	private int accentColor;
	private String text = "";
	
	/**
	 * Target sweep in degrees, with progress mapped onto 0..360; zero means the spinner is drawn
	 * even in determinate mode.
	 */
	private float progressAngle = 0;
	private boolean indeterminate = true;
	
	/**
	 * Start and end of the 120 ms sweep animation; an end time of 0 means no animation is running.
	 */
	private long progressStartTime;
	private long progressEndTime;
	private float fromAngle = 0;
	
	private Bitmap spinnerBitmap = null;
	private Matrix spinnerMatrix = new Matrix();
	
	private boolean showCross = false;
	private long crossStartTime;

	public RoundProgressBar(Context context) {
		super(context);
		init(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		accentColor = ThemeColors.getAccentColor(context);
		ringPaint.setStyle(Paint.Style.FILL);
		
	}
	
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}
	
	public void setAccentColor(int accentColor) {
		this.accentColor = accentColor;
		spinnerBitmap = null; //to force recreation
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		centerX = getWidth() * .5f;
		centerY = getHeight() * .5f;
		radius = .5f * Math.min(getWidth(), getHeight());
		innerRadius = radius * .85f;
		

		// Text height is 60% of the inner radius but never more than 14dp, so small rings get
		// smaller text.
		textPaint.setTextSize(MathUtils.min(innerRadius* .6f, DensityUtils.dpToPx(getContext(), 14)));
		
		spinnerBitmap = null; //to force recreation
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		// Determinate mode with no progress yet also falls back to the spinner, so an empty ring
		// is never shown.
		boolean useSpinner = indeterminate;
		
		if (!indeterminate && progressAngle == 0) {
			useSpinner = true;
		}
				
		if (showCross) {
			float crossSize = innerRadius * .5f;
			if (crossStartTime > 0) {
				int elapsed = (int) (System.currentTimeMillis()-crossStartTime);
				int animationDuration = 350;
				if (elapsed >= animationDuration) {
					crossStartTime = 0;
				} else {
					float at = Interpolator2.remap(0, animationDuration, elapsed, 0, 1);
					if (at < .5f) {
						float radius01 = Interpolator2.remap(0, .5f, at, 1, .1f);
						ringPaint.setColor(accentColor);
						ringPaint.setAlpha(80);
						canvas.drawCircle(centerX, centerY, radius01 * innerRadius, ringPaint);
						crossSize = 0;
						
					} else {
						float at2  = Interpolator2.remap(.5f, 1, at, .1f, 1);
						crossSize *= at2;
					}
					invalidate();
				}
			}
			if (crossSize > 0) {
				canvas.drawLine(centerX - crossSize, centerY - crossSize, centerX + crossSize, centerY + crossSize, crossPaint);
				canvas.drawLine(centerX + crossSize, centerY - crossSize, centerX - crossSize, centerY + crossSize, crossPaint);
			}
		} else if (useSpinner) {
			if (spinnerBitmap == null) {
				createSpinnerBitmap();
			}
			// One turn every 750 ms taken from wall-clock time, e.g. 375 ms into the cycle gives
			// 180 degrees; the invalidate() below keeps it redrawing every frame.
			int millis = (int) (System.currentTimeMillis() % 750);
			float angle = Interpolator2.remap(0, 750, millis, 0, 360);
			spinnerMatrix.reset();
			// Rotates about the bitmap's own center, then moves that center onto the view center;
			// the order of the post-concatenations matters.
			spinnerMatrix.postTranslate(-spinnerBitmap.getWidth()*.5f, -spinnerBitmap.getHeight()*.5f);
			spinnerMatrix.postRotate(angle);
			spinnerMatrix.postTranslate(getWidth()*.5f, getHeight()*.5f);
			canvas.drawBitmap(spinnerBitmap, spinnerMatrix, null);
			invalidate();
		} else  {
			textPaint.setColor(textColor);
			
			float tx = TextPositioner.getTextX(centerX, centerX, HorizontalAlignment2.CENTER, textPaint, text);
			float ty = TextPositioner.getTextY(centerY, centerY, VerticalAlignment2.CENTER, textPaint);
			
			canvas.drawText(text, tx, ty, textPaint);
			
			float drawProgressAngle = progressAngle;
			
			// While the animation runs, the drawn sweep is interpolated toward the target, e.g. 60
			// ms after going from 90 to 180 degrees it draws 135; once the end time passes it is
			// cleared and the target is drawn as is.
			if (progressEndTime > 0) {
				long now = System.currentTimeMillis();
				if (now >= progressEndTime) {
					progressEndTime = 0;
				} else {
					int elapsed = (int) (now - progressStartTime);
					drawProgressAngle = Interpolator2.remap(0, 120, elapsed, fromAngle, progressAngle);
					invalidate();
				}
			}
			
			// Faint full-circle track first, then the opaque arc from 270 degrees (the top of the
			// ring) sweeping clockwise over it.
			ringPaint.setColor(accentColor);
			ringPaint.setAlpha(40);
			drawArc(canvas, centerX, centerY, 0, 360, ringPaint);
			ringPaint.setAlpha(255);
			drawArc(canvas, centerX, centerY, 270, drawProgressAngle, ringPaint);
		}

	}
	
	/**
	 * Fills a ring band: the outer arc runs forward from startAngle, the inner arc runs back over
	 * the same angles, and close() joins them.
	 */
	private void drawArc(Canvas c, float centerX, float centerY, float startAngle, float sweep, Paint p) {
		// A full turn is capped just under 360 degrees so each arcTo stays an open arc that
		// close() can join into the band.
		if (sweep >= 360) {
			sweep = 359.99f;
		}
		
		arcPath.reset();
		arcBounds.left = centerX - radius;
		arcBounds.right = centerX + radius;
		arcBounds.top = centerY - radius;
		arcBounds.bottom = centerY + radius;
		arcPath.arcTo(arcBounds, startAngle, sweep);
		
		arcBounds.left = centerX - innerRadius;
		arcBounds.right = centerX + innerRadius;
		arcBounds.top = centerY - innerRadius;
		arcBounds.bottom = centerY + innerRadius;
		arcPath.arcTo(arcBounds, startAngle + sweep, -sweep);
		
		arcPath.close();
		c.drawPath(arcPath, p);
		
	}
	
	
	/**
	 * Renders the spinner once at the smaller view side: a 60-degree arc centered on the top (240
	 * to 300 degrees), filled with a left-to-right gradient from the faded accent to the full
	 * accent.
	 */
	private void createSpinnerBitmap() {
		int size = Math.min(getWidth(), getHeight());
		spinnerBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(spinnerBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		int sweepAngle = 60;
		paint.setColor(accentColor);
		int fadedColor = 0x10000000 | (accentColor & 0xffffff); //same color but alpha 0x10 instead of 0xff
		paint.setShader(new LinearGradient(0, 0, size, 0, fadedColor, accentColor, Shader.TileMode.CLAMP));
		drawArc(c, size*.5f, size * .5f, 270 - sweepAngle / 2, sweepAngle, paint);
	}
	
	@Override
	public synchronized void setProgress(int progress) {
		if (progress == getProgress()) return;
		
		// Maps progress onto 0..100 for the label, e.g. 50 of max 200 gives "25%"; a negative
		// result leaves the text empty.
		int percent = (int) Interpolator2.remap(0, getMax(), progress, 0, 100);
		setProgressAndText(progress, percent >= 0?percent +"%" : "");
	}
	
	public synchronized void setProgressAndText(int progress, String progressText) {
		// A text-only change swaps the label without restarting the sweep animation.
		if (progress == getProgress() && progressText.equals(this.text)) return;
		
		if (progress != getProgress()) {
			super.setProgress(progress);
			
			indeterminate = false;
			// The animation starts from the previous target angle, not from the angle currently on
			// screen.
			fromAngle = progressAngle;
			progressStartTime = System.currentTimeMillis();
			progressEndTime = progressStartTime + 120;
			// Progress as degrees of a full ring, e.g. 25 of max 100 gives 90.
			progressAngle = Interpolator2.remap(0, getMax(), progress, 0, 360);
		}
		
		this.text = progressText;
		invalidate();
	}
	
	@Override
	public synchronized void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
		invalidate();
	}
	
	
	@ViewDebug.ExportedProperty(category = "progress")
	@Override
	public synchronized boolean isIndeterminate() {
		return indeterminate;
	}
	
}
