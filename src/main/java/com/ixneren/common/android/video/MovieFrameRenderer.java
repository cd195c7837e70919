/*
 * Turns a movie script into frames on one reusable bitmap. The constructor indexes items by whole
 * second and builds a resource cache from the same items. getFrame then looks only at that
 * second's items, evicts cache entries not listed for it, and redraws only when the active set
 * differs from the last frame or contains a non-identity item. Sources that are not immediate get
 * a background job started once per key, tracked in loadingKeys until reset.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.ixneren.common.android.CornerLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Renders frames from a {@link MovieScript}.
 */
public class MovieFrameRenderer {
	/**
	 * Actual frame size, which may be smaller than requested after the memory fallback.
	 */
	int width, height;
	private Bitmap frameBitmap;
	private Canvas frameCanvas;
	private long duration = 0;
	/**
	 * Bucket i holds the items overlapping [i*1000, (i+1)*1000) ms, in script order.
	 */
	private List<MotionEffect>[] itemsBySecond;
	private int lastSecond = 0;
	private List<MotionEffect> activeItems = new ArrayList<MotionEffect>();
	private List<MotionEffect> currentItems = new ArrayList<MotionEffect>();
	private MovieResourceCache cache;
	Context context;
	private int backgroundColor = Color.BLACK;
	
	Set<String> loadingKeys = Collections.synchronizedSet(new HashSet<String>());
	private CornerLabel resourceHelper = null;
	
	private EncodeQuality quality;
	
	public MovieFrameRenderer(Context context, int width, int height, MovieScript script, EncodeQuality quality) {
		this.context = context;
		this.quality = quality;
		try {
			frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			try {
				// If the full-size bitmap does not fit in memory, retry at 75% and then 50% of
				// each side; a third failure propagates.
				frameBitmap = Bitmap.createBitmap((int)(width * 0.75f), (int)(height * 0.75f), Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e1) {
				frameBitmap = Bitmap.createBitmap((int)(width * 0.5f), (int)(height * 0.5f), Bitmap.Config.ARGB_8888);
			}
		}
		this.width = frameBitmap.getWidth();
		this.height = frameBitmap.getHeight();
		frameCanvas = new Canvas(frameBitmap);
		List<MotionEffect> allItems = script.getItems();
		for (MotionEffect item: allItems) {
			duration = Math.max(duration, item.getEndTime());
		}

		// Ceiling of duration in seconds, e.g. 2500 ms gives 3 buckets; a zero duration gives
		// none, and getFrame then only clears.
		int requiredSize = (int) ((duration + 1000 - 1) / 1000);
		cache = new MovieResourceCache(requiredSize, allItems);
		itemsBySecond = new List[requiredSize];
		for (int i = 0; i < requiredSize; i++) {
			itemsBySecond[i] = new ArrayList<MotionEffect>();
		}
		for (MotionEffect item: allItems) {
			int from = item.getStartTime() / 1000;
			// End time is exclusive, so an item ending at 3000 stops at bucket 2.
			int to = (item.getEndTime() - 1) / 1000;
			for (int i = from; i <= to; i++) {
				itemsBySecond[i].add(item);
			}
		}
		preloadRange(0, 0);
	}
	
	public void reset() {
		cache.releaseAll(context);
		activeItems.clear();
		currentItems.clear();
		lastSecond = 0;
		loadingKeys.clear();
	}
	
	public void setClearColor(int color) {
		this.backgroundColor = color;
	}
	
	public long getDuration() {
		return duration;
	}
	
	public Bitmap getFrame(long frameTime) {
		Bitmap result = null;
		
		if (frameTime < 0 || frameTime >= duration) {
			// Clearing activeItems forces a full redraw on the next in-range frame.
			frameBitmap.eraseColor(backgroundColor);
			activeItems.clear();
			result = frameBitmap;
		} else {
			long startTime = System.currentTimeMillis();
			int second = (int) (frameTime / 1000);
			cache.evictUnused(context, second);
			
			int bonusNext = 0;
			// Preloading runs only when the second has not advanced past the last one seen, and
			// then covers the next two seconds, e.g. second 3 preloads 4 and 5.
			if (lastSecond >= second) {
				bonusNext++;
				preloadRange(second + 1, second + 1 + bonusNext);
			}
			lastSecond = second;
			
			currentItems.clear();
			List<MotionEffect> toDraw = itemsBySecond[second];
			// stays true while the active items match the ones of the last drawn frame
			boolean changed = true;
			int activeIndex = 0;
			for (MotionEffect itemToDraw: toDraw) {
				if (itemToDraw.isActiveAt(frameTime)) {
					changed = changed & itemToDraw.isIdentity() & activeIndex < activeItems.size() && activeItems.get(activeIndex) == itemToDraw; 
					currentItems.add(itemToDraw);
					activeIndex++;
				}
			}
			changed = changed & (currentItems.size() == activeItems.size());
			if (changed) {
				result = frameBitmap;
			} else {
				activeItems.clear();
				activeItems.addAll(currentItems);
				
				frameBitmap.eraseColor(backgroundColor);
				boolean highQuality = (quality == EncodeQuality.HIGH_AND_SLOW);
				// Saves the canvas state so any clip left by item draws is undone after drawing.
				int saveCount = frameCanvas.save();
				for (MotionEffect itemToDraw: currentItems) {
					if (itemToDraw instanceof ImageItem) {
						ImageItem imageItem = (ImageItem) itemToDraw;
						// Each image source is rendered at the frame size and registered with the
						// cache before its item draws; drawing reads the bitmap through getBitmap.
						imageItem.getSource().render(context, width, height);
						cache.loadItem(context, imageItem, width, height);
					}
					itemToDraw.draw(frameCanvas, frameTime, highQuality);
				}
				frameCanvas.restoreToCount(saveCount);
				
				result = frameBitmap;
			}
		}
	
		return result;
	}
	
	private void preloadRange(int from, int to) {
		int fromLimited = from;
		// Seconds past the last bucket are skipped, and a key already in loadingKeys never starts
		// a second job before reset.
		for (int i = fromLimited; i <= to; i++) {
			if (i < itemsBySecond.length) {
				List<MotionEffect> itemsForThisSecond = itemsBySecond[i];
				for (MotionEffect item: itemsForThisSecond) {
					if (item instanceof ImageItem) {
						ImageSource source = ((ImageItem)item).getSource();
						if (!source.isImmediate()) {
							String key = source.getKey();
							if (!loadingKeys.contains(key)) {
								loadingKeys.add(key);
								EncodeJob encodeJob = new EncodeJob(this, source);
								encodeJob.start();
							}
						}
					}
				}
			}
		}
	}
}
