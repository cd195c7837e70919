/*
 * Abstract holder of static bitmap helpers; loadBitmap passes the context, resource string and
 * maximum size straight to ImageLoader and returns its result.
 */
package com.ixneren.common.android.collagemaker;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixneren.common.android.bitmapcache.MemoryCache;
import com.ixneren.common.android.media.ImageLoader;

public abstract class BitmapLoader {
	private static MemoryCache cache = MemoryCache.create(0.25);
	
	public static Bitmap loadBitmap(Context context, String resource, int maxSize) {
		return ImageLoader.loadBitmap(context, resource, maxSize);
	}
}
