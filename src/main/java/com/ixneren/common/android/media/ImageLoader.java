/*
 * Loads a bitmap decoded at a reduced scale near a requested width. The sample size is the image
 * width divided by the target, rounded and at least 1, with the width read through a static
 * per-path cache. Decoding is delegated to BitmapHelper, and null is returned when it yields
 * nothing.
 */
package com.ixneren.common.android.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.DecodedBitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper methods and convenience wrappers for loading images 
 */
public class ImageLoader {

	public static Bitmap loadBitmap(Context context, String path, int desiredSize) {
		int sampleSize = computeSampleSize(path, desiredSize, 1.0f);
		DecodedBitmap bmp = BitmapHelper.loadImageWithSample(path, sampleSize, 4);
		if (bmp == null) {
			return null;
		}
		
		return bmp.getBitmap();
	}
	
	public static int computeSampleSize(String file, int desiredSize, float allowedScaleDown) {
		
		Point imageSize = getImageSize(file);
		int maxDestSize = (int)(desiredSize * allowedScaleDown);
		maxDestSize = Math.max(1, maxDestSize);  //avoid division by 0
		
		// Width 4000 with desired size 1000 gives 4, while width 1400 gives round(1.4) = 1.
		int sampleSize = Math.round((float)imageSize.x / (float)maxDestSize);
		sampleSize = Math.max(1, sampleSize);
		return sampleSize;	

	}

	/**
	 * Keyed by path, so each path is measured only once while the class is loaded.
	 */
	private static final Map<String, Point> sizeCache = new HashMap<String, Point>();

	public static Point getImageSize(String file) {
		Point imageSize = sizeCache.get(file);
		if (imageSize== null) {
			imageSize = BitmapHelper.getImageSize(file);
			sizeCache.put(file, imageSize);
		}
		return imageSize;
	}
}
