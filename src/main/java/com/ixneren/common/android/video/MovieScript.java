/*
 * Collects image items in draw order and shares one source object among items whose sources report
 * the same key. Every add method goes through addSourceAt. It swaps in the earlier source for that
 * key, wraps it in an item spanning startTime to startTime plus duration, and inserts it at the
 * given list position.
 */
package com.ixneren.common.android.video;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of {@link MotionEffect}s for playing on the screen.
 */
public class MovieScript {
	private List<MotionEffect> items = new ArrayList<MotionEffect>();
	private Map<String, ImageSource> sourcesByKey = new HashMap<String, ImageSource>();
	
	public ImageItem addColor(int color, int startTime, int duration) {
		return addColorAt(items.size(), color, startTime, duration);
	}
	
	public ImageItem addColorAt(int position, int color, int startTime, int duration) {
		return addSourceAt(position, new BitmapResource(color), startTime, duration);
	}
	
	public ImageItem addBitmap(Bitmap bitmap, int startTime, int duration) {
		return addBitmapAt(items.size(), bitmap, startTime, duration);
	}
	
	public ImageItem addBitmapAt(int position, Bitmap bitmap, int startTime, int duration) {
		return addSourceAt(position, new BitmapSource(bitmap), startTime, duration);
	}
	
	public ImageItem addSource(ImageSource source, int startTime, int duration) {
		return addSourceAt(items.size(), source, startTime, duration);
	}
	
	/**
	 * Later positions draw on top, since the renderer keeps list order within each second.
	 */
	public ImageItem addSourceAt(int position, ImageSource source, int startTime, int duration) {
		source = deduplicateSource(source);
		ImageItem result = ImageItem.create(source, startTime, duration);
		items.add(position, result);
		return result;
	}
	
	public List<MotionEffect> getItems() {
		// Returns the live list, so changes made through it reach the script directly.
		return items;
	}
	
	private ImageSource deduplicateSource(ImageSource newSource) {
		String key = newSource.getKey();
		// Sources without a key are never shared.
		if (key == null) return newSource;
		ImageSource oldSource = sourcesByKey.get(key);
		if (oldSource == null) {
			sourcesByKey.put(newSource.getKey(), newSource);
			oldSource = newSource;
		}
		return oldSource;
	}
}
