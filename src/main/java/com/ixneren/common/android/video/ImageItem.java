/*
 * Draws one image source's bitmap as a timed motion effect, using a shared paint that carries the
 * effect's alpha and filtering choice.
 */
package com.ixneren.common.android.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A {@link MotionEffect} that draws a single image from an image source.
 *
 */
public class ImageItem extends MotionEffect {
	private ImageSource source;
	/**
	 * Static, so every item shares one paint, and each draw resets its alpha and filter flag
	 * before use.
	 */
	private static Paint sPaint = new Paint();
	
	protected ImageItem(ImageSource source, int startTime, int endTime) {
		super(startTime, endTime);
		this.source = source;
	}
	
	public static ImageItem create(ImageSource source, int startTime, int duration) {
		return new ImageItem(source, startTime, startTime + duration);
	}
	
	public ImageSource getSource() {
		return source;
	}
	
	@Override
	protected void onDraw(Canvas canvas, float time,
			Matrix matrix, float alpha, boolean highQuality) {
		if (source != null) {
			Bitmap bitmap = source.getBitmap();
			if (bitmap != null) {
				// Alpha 0..1 maps to 0..255, e.g. 0.5 gives 127.
				sPaint.setAlpha((int) (255 * alpha));
				sPaint.setFilterBitmap(highQuality);
				canvas.drawBitmap(bitmap, matrix, sPaint);
			}
		}
	}
	
	@Override
	protected void transformMatrix(Matrix affineTransform) {
		Bitmap bitmap = source.getBitmap();
		if (bitmap != null) {
			// Moves the bitmap's centre onto the origin, so later transforms act around the image
			// centre.
			affineTransform.postTranslate(-bitmap.getWidth() * 0.5f, -bitmap.getHeight() * 0.5f);
		}
	}
	
	@Override
	protected void transformCanvas(Canvas canvas, Matrix affineTransform) {
		Bitmap bitmap = source.getBitmap();
		if (bitmap != null) {
			// Scales so the bitmap's width fills the canvas width, e.g. a 320 px bitmap on a 640
			// px canvas gives 2.
			float scale = (float) canvas.getWidth() / bitmap.getWidth();
			affineTransform.postScale(scale, scale);
		}
	}

}
