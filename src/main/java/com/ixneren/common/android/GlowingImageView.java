/*
 * Shows the image plainly and, after a delay, sweeps one diagonal band of brightened pixels across
 * it. onSizeChanged allocates an off-screen ARGB bitmap the size of the view and resets the start
 * time. Each onDraw during the sweep renders the image into that bitmap, brightens a strip whose
 * position follows elapsed time, and copies the result to the screen. It calls invalidate on every
 * frame until the sweep ends, so the animation runs without outside help.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixneren.common.geometry.Interpolator2;

/**
 * An {@link ImageView} that can highlight its image.
 */
public class GlowingImageView extends ImageView {
	
	private int delayMillis = 500;
	private int durationMillis = 600;
	private long startTime;
	
	private Bitmap glowBitmap;
	private Canvas glowCanvas;
	private int glowRadius;

	public GlowingImageView(Context context) {
		super(context);
	}
	
	public GlowingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GlowingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Zero means "not started", so the next onDraw takes its own time as the start and every
		// size change replays the sweep.
		startTime = 0;
		if (w > 0 && h > 0) {
			glowBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
			glowCanvas = new Canvas(glowBitmap);
		}
		
		// Rounds 5 dp to the nearest whole pixel; this is half the width of the bright band.
		glowRadius = (int) (.5f + DensityUtils.dpToPx(getContext(), 5));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}

		long currentTime = System.currentTimeMillis();
		if (startTime == 0) {
			startTime = currentTime;
		}
		
		
		long elapsedTime = currentTime - startTime;
		// Timeline with the defaults: 0 to 500 ms draws plainly, 500 to 1100 ms draws the sweep,
		// and later frames draw plainly without invalidate, which stops the redraw loop.
		if (elapsedTime > (delayMillis + durationMillis)) {
			super.onDraw(canvas);
		} else {
			if (elapsedTime < delayMillis) {
				super.onDraw(canvas);
			} else {
				elapsedTime = elapsedTime - delayMillis;
				glowBitmap.eraseColor(Color.TRANSPARENT);
				
				super.onDraw(glowCanvas);
				// Maps the time into the sweep onto an x offset from -height to width, so the band
				// starts fully off the left edge and ends fully off the right edge.
				int offset = (int) (.5f + Interpolator2.remap(0, durationMillis, elapsedTime, 
						-getHeight(), getWidth()));
				applyGlow(offset);
				
				canvas.drawBitmap(glowBitmap, 0, 0, null);
				
				
			}
			invalidate();
		}
		
	}

	private void applyGlow(int offset) {
		int glowDeltaAlpha = 40;
		int glowDeltaRed = 50;
		int glowDeltaGreen = 50;
		int glowDeltaBlue = 50;
		for (int y = 0 ; y < glowBitmap.getHeight(); y++) {
			// The band is a 45-degree diagonal: on row y its centre is at offset + height - y, so
			// the top row sits height pixels right of the bottom row.
			int startX = (int) (offset + glowBitmap.getHeight() - y);
			// Covers 2 * glowRadius pixels around the diagonal; columns outside the bitmap are
			// skipped rather than clipped.
			for (int x = startX - glowRadius; x < startX + glowRadius ; x++) {
				if (x < 0 || x >= glowBitmap.getWidth()) {
					continue;
				}
				int color = glowBitmap.getPixel(x, y);
				// Pixels whose value is zero are left as they are, so fully empty areas around the
				// image do not glow.
				if (color != 0) {
					int red = Color.red(color);
					int green = Color.green(color);
					int blue = Color.blue(color);
					int alpha = Color.alpha(color);
					// Each channel is raised by a fixed amount and capped at 255 so it cannot wrap
					// into the neighbouring byte.
					red = Math.min(255, red + glowDeltaRed);
					green = Math.min(255, green + glowDeltaGreen);
					blue = Math.min(255, blue + glowDeltaBlue);
					alpha = Math.min(255, alpha + glowDeltaAlpha);
					color = Color.argb(alpha, red, green, blue);
					glowBitmap.setPixel(x, y, color);
				}
			}
		}
	}
}
