/*
 * Wraps an already decoded bitmap as an image source that needs no loading: rendering and
 * getBitmap return it as is, and release does nothing.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An {@link ImageSource} for a {@link Bitmap} 
 */
public class BitmapSource implements ImageSource {
	private Bitmap bitmap;
	private String key;
	
	public BitmapSource(Bitmap b) {
		bitmap = b;
		// The key joins size and hash code, and MovieScript reuses an earlier source whose key
		// matches.
		key = "bitmap:" + b.getWidth() + "/" + b.getHeight() + "/" + b.hashCode();
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public Bitmap render(Context context, int width, int height) {
		return bitmap;
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void release(Context context) {
		// noop
	}

	@Override
	public boolean isImmediate() {
		return true;
	}

}
