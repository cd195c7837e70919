/*
 * Draws a save button with four states: a stroked glyph for SAVE, the glyph plus a looping accent
 * arc for SAVING, and for SAVED or ERROR a filled disc with a white check or a filled triangle
 * with a white mark, grown in over 220 ms. setState records when the state changed. onDraw uses
 * that timestamp to drive the animations and, while it is nonzero, to keep the glyph drawn beneath
 * the growing shape. Icon paths are built around the origin in onSizeChanged and translated to the
 * view center on every draw.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.common.geometry.Interpolator2;
import com.ixneren.common.geometry.MathUtils;

public class SaveButton extends View {
	private int color = Color.GRAY;
	private SaveState state = SaveState.SAVE;
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Path drawPath = new Path();
	private Matrix drawMatrix = new Matrix();
	private RectF drawBounds = new RectF();
	
	/**
	 * Time of the last state change; reset to 0 when a SAVED or ERROR grow animation finishes,
	 * which also stops the glyph being drawn under it.
	 */
	private long stateChangeTime = 0;
	
	private float iconSize;
	
	private float circleRadius;
	
	private int accentColor;
	
	private float strokeWidth;
	
	private Path saveIconPath; 
	private Path checkPath;
	private Path errorPath;
	
	public SaveButton(Context context) {
		super(context);
		init(context);
	}
	
	public SaveButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public SaveButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		strokePaint.setStyle(Paint.Style.STROKE);
		fillPaint.setStyle(Paint.Style.FILL);
		
		accentColor = ThemeColors.getAccentColor(getContext());
	}
	
	public SaveState getState() {
		return state;
	}
	
	public void setState(SaveState state) {
		// Setting the same state again does not restart the animation.
		if (state == this.state) return;
		
		this.state = state;
		stateChangeTime = System.currentTimeMillis();
		invalidate();
	}
	
	public void setColor(int c) {
		this.color = c;
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w == 0 || h == 0) return;
		
		// Half the smaller side, capped at 48dp; path coordinates are in a unit space scaled by
		// twice this, so .25 lands iconSize/2 from the center.
		iconSize = .5f * Math.min(w, h);
		iconSize = MathUtils.min2(iconSize, DensityUtils.dpToPx(getContext(), 48));
		
		PathParser saveIconCompoundPath= PathParser.parse("M 0 -.25 L 0 .125 M -.18 -.04 L 0 .125 L .18 -.04 M -.33 .28 L .33 .28");
		saveIconPath = saveIconCompoundPath.scale(iconSize * 2).toPath();
		
		PathParser checkCompoundPath = PathParser.parse("M -.26 -.03 L -.08 .135 L .25 -.2");
		checkPath = checkCompoundPath.scale(iconSize * 2).toPath();
		
		PathParser errorCompoundPath = PathParser.parse("M 0 -.1 L 0 0.08 M 0 .14 L 0 .2");
		errorPath = errorCompoundPath.scale(iconSize * 2).toPath();
		
		// Stroke is 12% of the icon size and the disc radius 83.3%, e.g. an icon size of 60 px
		// gives a 7.2 px stroke and a disc of about 50 px.
		strokeWidth = iconSize * .12f;
		strokePaint.setStrokeWidth(strokeWidth);
		
		circleRadius = iconSize* .833f;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		
		if (width == 0 || height == 0) return;

		float centerX = width / 2;
		float centerY = height / 2;
		
		long now = System.currentTimeMillis();
		
		// The glyph stays under the new shape while a SAVED or ERROR transition is still timed.
		if (state == SaveState.SAVE || state == SaveState.SAVING || stateChangeTime > 0) {
			strokePaint.setColor(color);
			drawPath.set(saveIconPath);
			drawMatrix.reset();
			drawMatrix.postTranslate(centerX, centerY);
			drawPath.transform(drawMatrix);
			
			canvas.drawPath(drawPath, strokePaint);
		}

		if (state == SaveState.SAVING) {
			long timeSinceChange = now - stateChangeTime;
			int loopTime = 1000;
			// A one-second loop: the arc start goes round 0..360 while its sweep is 30 + 90 *
			// sin(a0 / 2), e.g. 30 at the start, 120 half way (a0 = 180) and 30 again at the end,
			// so the arc stretches and shrinks as it turns.
			int t = (int) timeSinceChange % loopTime;
			float a0 = Interpolator2.remap(0, loopTime, t, 0, 360);
			float sweep = 30 + 90 * (float) Math.sin(Math.toRadians(a0 / 2));
			
			drawPath.reset();
			// The arc runs one stroke width inside the icon size.
			float r = iconSize - strokeWidth;
			drawBounds.set(centerX - r, centerY - r, centerX + r, centerY + r);
			drawPath.arcTo(drawBounds, a0, sweep);
			strokePaint.setColor(accentColor);
			canvas.drawPath(drawPath, strokePaint);
			
			invalidate();
		}
		
		if (state == SaveState.SAVED) {
			float a = 1;
			if (stateChangeTime > 0) {
				int timeSinceChange = (int) (now - stateChangeTime);
				int animationTime = 220;
				// Scale grows from .2 to 1 over 220 ms; the invalidate() after it ends draws one
				// more frame, now without the glyph.
				if (timeSinceChange < animationTime) {
					a = Interpolator2.remap(0, animationTime, timeSinceChange, .2f, 1);
				} else {
					stateChangeTime = 0;
				}
				invalidate();
			}
			
			fillPaint.setColor(color);
			
			float r = circleRadius * a;
			canvas.drawCircle(centerX, centerY, r, fillPaint);
			
			// The check appears only once the disc passes 80% of full size, about 165 ms into the
			// animation.
			if (a > .8f) {
				strokePaint.setColor(Color.WHITE);
				drawPath.set(checkPath);
				drawMatrix.reset();
				drawMatrix.postTranslate(centerX, centerY);
				drawPath.transform(drawMatrix);
				
				canvas.drawPath(drawPath, strokePaint);
			}
		}
		if (state == SaveState.ERROR) {
			float a = 1;
			if (stateChangeTime > 0) {
				int timeSinceChange = (int) (now - stateChangeTime);
				int animationTime = 220;
				if (timeSinceChange < animationTime) {
					a = Interpolator2.remap(0, animationTime, timeSinceChange, .2f, 1);
				} else {
					stateChangeTime = 0;
				}
				invalidate();
			}
			
			fillPaint.setColor(color);
			
			//draw a triangle
			drawPath.reset();
			// Apex 0.9 r above the center, base corners 0.96 r to each side and 0.8 r below, all
			// scaled by the grow factor a.
			drawPath.moveTo(centerX, centerY - circleRadius * .9f * a);
			
			float r = circleRadius;
			drawPath.lineTo(centerX - r * 0.96f * a, centerY + r * 0.8f * a);
			drawPath.lineTo(centerX + r * 0.96f * a, centerY + r * 0.8f * a);
			drawPath.close();
			
			canvas.drawPath(drawPath, fillPaint);
			
			// Same 80% threshold as the check before the white mark is stroked.
			if (a > .8f) {
				strokePaint.setColor(Color.WHITE);
				
				drawPath.set(errorPath);
				drawMatrix.reset();
				drawMatrix.postTranslate(centerX, centerY);
				drawPath.transform(drawMatrix);
				
				canvas.drawPath(drawPath, strokePaint);
			}
		}
	}
	

}
