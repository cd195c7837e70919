/*
 * Memoizes image dimensions per path under a class-wide lock. It tries BitmapHelper first and
 * falls back to BitmapFiles.readDimensions. Only valid sizes are cached, so a failed lookup is
 * retried on every call and may return null or BitmapHelper.INVALID_SIZE.
 */
package com.ixneren.common.android;

import android.graphics.Point;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class ImageSizeCache {
	private static Map<String, Point> pointCache = new HashMap<String, Point>();
	private static Map<String, Integer> rotationCache = new HashMap<String, Integer>();
	
	private static boolean isValid(Point p) {
		return p != null && !p.equals(BitmapHelper.INVALID_SIZE);
	}
	
	public static synchronized Point getImageSize(String path) {
		Point size = pointCache.get(path);
		if (size == null) {
			size = BitmapHelper.getImageSize(path);
			if (!isValid(size)) {
				try {
					size = com.ixneren.common.android.bitmapcache.BitmapFiles.readDimensions(path);
				} catch (IOException e) {
				}
			}
			if (isValid(size)) {
				pointCache.put(path, size);
			}
		}
		return size;
	}
}
