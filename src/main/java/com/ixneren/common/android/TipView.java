/*
 * Full-screen view that draws the tip. It paints a translucent black scrim with an even-odd
 * circular hole around the target, and after fade-in it adds a bitmap of wrapped label text and a
 * curved arrow. During the 500 ms fade-in, the elapsed time is remapped onto scrim alpha 0 to 208
 * and hole scale 3x to 1x. During the 150 ms fade-out it is remapped onto alpha 208 to 0 and scale
 * 1x to 3x. Each animated frame invalidates the view again. The label and arrow are built once, on
 * the first frame after fade-in, and that frame also positions the owner's close button.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.geometry.MathUtils;
import com.ixneren.common.geometry.Interpolator2;

import java.util.List;

class TipView extends View {
	private Paint scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Path holePath = new Path();

	private Bitmap labelBitmap = null;
	private int labelX;
	private int labelY;

	private Bitmap arrowBitmap = null;
	private int arrowX;
	private int arrowY;

	/**
	 * Zero means not animating. TipOverlay sets these when the overlay is shown and dismissed.
	 */
	long fadeInStart = 0;
	long fadeOutStart = 0;

	private int padding;

	final TipOverlay owner;

	public TipView(TipOverlay owner, Context context) {
		super(context);
		this.owner = owner;
		scrimPaint.setStyle(Paint.Style.FILL);

		padding = (int) DensityUtils.dpToPx(context, 24);

		setKeepScreenOn(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		scrimPaint.setColor(0xff000000);
		int opacity = 208;
		float scale = 1f;

		// Fade-out takes priority over fade-in and keeps invalidating until the owner removes the
		// view after 150 ms.
		if (fadeOutStart > 0) {			
			long fadeDur = 150;
			int fadeOutTime = (int) (System.currentTimeMillis() - fadeOutStart);

			int opacityInt = (int) Interpolator2.remap(0, fadeDur, fadeOutTime, opacity, 0);
			opacity = Interpolator2.clamp(opacityInt, 0, 208);
			scale = Interpolator2.remap(0, fadeDur, fadeOutTime, 1, 3);

			this.invalidate();
		} else if (fadeInStart > 0) {
			int fadeInTime = (int) (System.currentTimeMillis() - fadeInStart);
			long fadeDur = 500;

			if (fadeInTime < fadeDur) {
				int opacityInt = (int) Interpolator2.remap(0, fadeDur, fadeInTime, 0, opacity);
				opacity = Interpolator2.clamp(opacityInt, 0, 208);
				scale = Interpolator2.remap(0, fadeDur, fadeInTime, 3, 1);
				this.invalidate();
			} else {
				// Clearing the flag enables drawing of the label and arrow and lets touches
				// dismiss the overlay.
				fadeInStart = 0;
			}
		}

		scrimPaint.setAlpha(opacity);

		int w = getWidth();
		int h = getHeight();

		// Rebuilt on every frame as a full-view rectangle plus a circle. With the EVEN_ODD fill,
		// the circle is left unpainted.
		holePath.reset();
		holePath.moveTo(0, 0);
		holePath.lineTo(w, 0);
		holePath.lineTo(w, h);
		holePath.lineTo(0, h);
		holePath.close();

		// Keeps the hole between 1x and 3x the radius even when frame times overshoot the fade
		// duration.
		float scaleConstrained = Interpolator2.clamp(scale, 1f, 3f);

		// A negative localX triggers a one-time conversion from screen coordinates to this view's
		// coordinates. For example, a target at screen y 230 with the view starting at screen y 75
		// gives localY 155.
		if (owner.tip.localX < 0) {
			this.getLocationOnScreen(owner.location);
			owner.tip.localX = owner.tip.x - owner.location[0];
			owner.tip.localY = owner.tip.y - owner.location[1];
		}

		float cx = owner.tip.localX;
		float cy = owner.tip.localY; 
		float rad = owner.tip.radius * scaleConstrained;
		holePath.addCircle(cx, cy, rad , Path.Direction.CW);
		holePath.setFillType(Path.FillType.EVEN_ODD);

		canvas.drawPath(holePath, scrimPaint);

		if (fadeInStart == 0) {
			if (labelBitmap == null) {
				buildLabel(owner.tip);
				buildArrow(owner.tip);	

				// The button goes under whichever of the label or arrow reaches lower, centered on
				// the label.
				int buttonTop = Math.max(labelY + labelBitmap.getHeight(), arrowY + arrowBitmap.getHeight());
				int centerX = labelX + labelBitmap.getWidth() / 2;
				owner.positionButton(buttonTop, centerX);
			}

			canvas.drawBitmap(labelBitmap, labelX, labelY, null);		
			canvas.drawBitmap(arrowBitmap, arrowX, arrowY, null);
		}
	}

	/**
	 * Wraps the text at 24, renders it white in a 22dp "onboard" font with one line per text size,
	 * and positions the resulting bitmap next to the hole.
	 */
	private void buildLabel(TipTarget tip) {		
		float lineMargin = 0.5f;

		List<String> lines = TextHelper.wrapText(tip.text, 24);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(DensityUtils.dpToPx(getContext(), 22));
		FontManager fm = FontManager.getInstance();
		fm.applyFont(textPaint, getContext(), "onboard");

		int width = 0;

		for (String line : lines) {
			width = Math.max(width, TextHelper.measureWidth(line, textPaint));
		}

		// Height is the line count plus half a line. For example, 3 lines at a 66-pixel text size
		// give 3*66 + 33 = 231.
		int height = MathUtils.ceilAwayFromZero(lines.size() * textPaint.getTextSize() + textPaint.getTextSize() * lineMargin);

		labelBitmap = Bitmap.createBitmap(
				Math.max(width + 6, 2),
				Math.max(height, 2),
				Bitmap.Config.ARGB_8888);

		Canvas labelCanvas = new Canvas(labelBitmap);

		int lineBaseline = 0; 
		textPaint.setColor(0xFFFFFFFF);

		for (String line : lines) {
			float x = TextPositioner.getTextX(0, labelBitmap.getWidth(), HorizontalAlignment2.CENTER, textPaint, line);
			float y = TextPositioner.getTextY(lineBaseline, labelBitmap.getHeight(), VerticalAlignment2.TOP, textPaint);
			labelCanvas.drawText(line, x, y, textPaint);			
			lineBaseline += textPaint.getTextSize();
		}

		// The label sits right of the hole when the target is in the left half, otherwise left of
		// it. It sits below the hole plus padding when the target is in the top half, otherwise
		// above. It is then clamped to a 10-pixel margin.
		labelX = (tip.localX <= getWidth() / 2) ? 
				tip.localX + tip.radius  : 
					tip.localX - tip.radius - labelBitmap.getWidth();

		labelY = (tip.localY <= getHeight() / 2) ? 
				tip.localY + tip.radius  + padding: 
					tip.localY - tip.radius  - labelBitmap.getHeight() - padding;

				labelX = Interpolator2.clamp(labelX, 10, getWidth() - labelBitmap.getWidth() - 10);
				labelY = Interpolator2.clamp(labelY, 10, getHeight() - labelBitmap.getHeight() - 10);

	}

	/**
	 * The bitmap is at least twice the padding wide, or half the label width if larger, and as
	 * tall as the radius plus half the padding. For example, radius 50 with 72-pixel padding gives
	 * height 86.
	 */
	private void buildArrow(TipTarget tip) {
		int w = Math.max(labelBitmap.getWidth() / 2, padding * 2);
		int h = (int)(tip.radius + 0.5f * padding);

		Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		int arrowStrokeWidth = (int) DensityUtils.dpToPx(getContext(), 1.5f);
		arrowPaint.setStrokeWidth(arrowStrokeWidth);
		arrowPaint.setStyle(Paint.Style.STROKE);
		arrowBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas arrowCanvas = new Canvas(arrowBitmap);	

		Path arrowPath = new Path();

		// The curve starts at the bitmap corner away from the target and ends at the top or bottom
		// edge nearest it. For a target in the top-left quarter, it runs from bottom-right to near
		// top-left, bending through the top edge.
		int startX = (tip.localX <= getWidth() / 2) ? w - arrowStrokeWidth : arrowStrokeWidth;
		int startY = (tip.localY <= getHeight() / 2) ? h - arrowStrokeWidth : arrowStrokeWidth;
		int endX = (startX == arrowStrokeWidth) ? w - arrowStrokeWidth : arrowStrokeWidth;
		int arrowSide = (int) DensityUtils.dpToPx(getContext(), 6);
		int arrowLen = (int) DensityUtils.dpToPx(getContext(), 12);		

		// The wing lines go back from the end point away from the target, which forms the
		// arrowhead.
		int arrowWingX = endX + ((tip.localX <= getWidth() / 2) ? arrowLen : -arrowLen);

		int endY = (startY == arrowStrokeWidth) ? 
				h - arrowStrokeWidth - arrowSide / 2 : arrowStrokeWidth + arrowSide / 2;
				int controlX = (startX + endX) / 2;
				int controlY = (tip.localY <= getHeight() / 2) ? 0 : h;

				int arrowWingY1 = endY - arrowSide / 2;
				int arrowWingY2 = endY + arrowSide / 2;

				arrowPath.moveTo(startX, startY);
				arrowPath.quadTo(controlX, controlY, endX, endY);
				arrowPath.lineTo(arrowWingX, arrowWingY1);
				arrowPath.moveTo(endX, endY);
				arrowPath.lineTo(arrowWingX, arrowWingY2);

				arrowPaint.setColor(0xFFFFFFFF);

				arrowCanvas.drawPath(arrowPath, arrowPaint);

				// Horizontally the arrow sits one padding beyond the hole's edge. Vertically its
				// top edge is at the target center when the target is in the top half, and its
				// bottom edge is there otherwise.
				arrowX = tip.localX <= getWidth() / 2 ? tip.localX + tip.radius + padding : tip.localX - tip.radius - arrowBitmap.getWidth() - padding;
				arrowY = tip.localY <= getHeight() / 2 ? tip.localY : tip.localY - arrowBitmap.getHeight();
	}	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches during fade-in or fade-out have no effect. Returning true always keeps touches
		// from reaching the views underneath.
		if (fadeInStart == 0 && fadeOutStart == 0) {
			owner.dismissOverlay(true);
		}
		return true;
	}
}
