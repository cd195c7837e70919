/*
 * Tracks which image sources a movie needs at each second and keeps the registered ones until they
 * are no longer needed. The constructor lists, per second, the keys of every image item from five
 * seconds before its start through its last second, including a delegating source's inner key.
 * evictUnused releases and drops entries not listed for the current second, and loadItem registers
 * sources as they draw.
 */
package com.ixneren.common.android.video;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A cache for image resources managed by the player.
 */
class MovieResourceCache {
	public Set<String>[] keysPerSecond;
	public Map<String, ImageSource> entries = new HashMap<String, ImageSource>();
	public int currentSecond = -1; 
	
	@SuppressWarnings("unchecked")
	public MovieResourceCache(int duration, List<MotionEffect> items) {
		keysPerSecond = new Set[duration];
		for (int i = 0; i < duration; i++) {
			keysPerSecond[i] = new HashSet<String>();
		}
		for (MotionEffect item: items) {
			if (item instanceof ImageItem) {
				ImageItem imageItem = (ImageItem)item;
				int from = item.getStartTime() / 1000;
				int to = (item.getEndTime() - 1) / 1000;
				// Opens the window five seconds early, clamped at 0, e.g. an item over 7000..9000
				// ms lists its keys in seconds 2 to 8.
				int arr = from - 5;
				arr = Math.max(0, arr);
				for (int j = arr; j <= to; j++) {
					ImageSource source = imageItem.getSource();
					if (source != null) {
						String key = source.getKey();
						if (key != null) {
							keysPerSecond[j].add(key);
						}
						if (source instanceof DelegatingBitmapSource) {
							String key2 = ((DelegatingBitmapSource)source).getSource().getKey();
							if (key2 != null) {
								keysPerSecond[j].add(key2);
							}
						}
					}
				}
			}
		}
	}
	
	public void evictUnused(Context context, int second) {
		// Eviction runs only on the first call for a new second.
		if (currentSecond != second) {
			Set<String> requiredKeys = keysPerSecond[second];
			Iterator<String> itr = entries.keySet().iterator();
			while (itr.hasNext()) {
				String key = itr.next();
				if (!requiredKeys.contains(key)) {
					entries.get(key).release(context);
					itr.remove();
				}
			}
			currentSecond = second;
		}
	}
	
	public void loadItem(Context context, ImageItem imageItem, int width, int height) {
		ImageSource source = imageItem.getSource();
		if (source != null) {
			registerSource(context, source, width, height);
		}
	}

	private void registerSource(Context context, ImageSource source, int width, int height) {
		String key = source.getKey();
		ImageSource old = entries.get(key);
		// The first source registered under a key is kept; later ones with the same key are not
		// stored.
		if (old == null) {
			entries.put(key, source);
		}
		if (source instanceof DelegatingBitmapSource) {
			DelegatingBitmapSource delegatingSource = (DelegatingBitmapSource)source;
			// The inner source is registered too, so its own key is tracked and released like the
			// outer one.
			registerSource(context, delegatingSource.getSource(), width, height);
		}
	}
	
	public void releaseAll(Context context) {
		for (ImageSource src: entries.values()) {
			src.release(context);
		}
		entries.clear();
	}
}
