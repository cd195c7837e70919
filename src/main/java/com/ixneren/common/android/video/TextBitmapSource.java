/*
 * Draws one line of text onto a bitmap whose width and height are both fractions of the frame
 * width. A translucent background is filled first unless its color is zero, and the text is
 * centered on both axes. The bitmap is built on the first render and returned unchanged until
 * release clears it.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixneren.common.android.TextPositioner;
import com.ixneren.common.android.HorizontalAlignment2;
import com.ixneren.common.android.VerticalAlignment2;

/**
 * An {@link ImageSource} based on a text.
 */
public class TextBitmapSource implements ImageSource {
	
	private String text;
	
	private float widthRatio;
	private float heightRatio;
	private Bitmap bitmap = null;
	private int backgroundColor = 0x60000000;
	private int textColor = 0xFFFFFFFF;
	private String cachedKey = null;
	private float textSizeRatio = 0.05f;
	
	
	/**
	 * 
	 * @param text the text to draw
	 * @param widthRatio - the bitmap in relation to width
	 * @param heightRatio - the bitmap height in relation to width
	 */
	public TextBitmapSource(String text, float widthRatio, float heightRatio) {
		super();
		this.text = text;
		this.widthRatio = widthRatio;
		this.heightRatio = heightRatio;
	}	
	
	public TextBitmapSource setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	/**
	 * Sets the text size
	 * @param textSizeRatio - text size as ratio of bitmap width
	 * @return itself, for chaining
	 */
	public TextBitmapSource setTextSizeRatio(float textSizeRatio) {
		this.textSizeRatio = textSizeRatio;
		
		return this;
	}

	@Override
	public String getKey() {
		
		if (cachedKey == null) {
			// Built once and cached, so it reflects setBackgroundColor and setTextSizeRatio only
			// if they run before the first call.
			cachedKey = "smtext/" + text + "/" + widthRatio + "," + heightRatio
						+ "," + backgroundColor + "," + textColor + "," + textSizeRatio;
		}
		return cachedKey;
	}

	
	@Override
	public Bitmap render(Context context, int frameWidth, int frameHeight) {
		
		// A cached bitmap is returned even if the frame size has changed since it was drawn.
		if (bitmap != null) {
			return bitmap;
		}
		
		int bmpWidth = (int)(frameWidth *  widthRatio);
		// Height also scales by frame width: frame width 1000 with ratios 0.8 and 0.1 gives an 800
		// by 100 bitmap. A ratio small enough to truncate to 0 makes createBitmap throw.
		int bmpHeight = (int) (frameWidth * heightRatio);
		
		bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(bitmap);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// A zero background skips the fill, leaving the new ARGB_8888 bitmap transparent.
		if (backgroundColor != 0) {
			paint.setColor(backgroundColor);
			
			c.drawRect(0, 0, bmpWidth, bmpHeight, paint);
		}
		
		// Text size follows bitmap width, so an 800 pixel bitmap at the default 0.05 ratio draws
		// 40 pixel text.
		paint.setTextSize(bmpWidth * textSizeRatio);
		paint.setColor(textColor);
		
		float x = TextPositioner.getTextX(0, bmpWidth, HorizontalAlignment2.CENTER, paint, text);
		float y = TextPositioner.getTextY(0, bmpHeight, VerticalAlignment2.CENTER, paint);
		
		c.drawText(text, x, y, paint);
		
		return bitmap;
	}
	
	@Override
	public void release(Context context) {
		// Only drops the reference; the next render builds a fresh bitmap.
		bitmap = null;
	}	
	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	@Override
	public boolean isImmediate() {
		return bitmap != null;
	}
}
