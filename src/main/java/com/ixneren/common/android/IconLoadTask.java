/*
 * Background thread that prepares the icon at one index of the view's item list. It decodes or
 * fetches the image, renders it together with its label through view.renderIcon, stores the result
 * in view.bitmapCache under the same index, removes that index from loadingIndices, and posts an
 * invalidate so the view redraws from the UI thread.
 */
package com.ixneren.common.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

class IconLoadTask extends Thread {

	final HorizontalIconListView view;
	
	private int index;
	
	public IconLoadTask(HorizontalIconListView view, int index) {
		super();
		this.view = view;
		this.index = index;
	}

	@Override
	public void run() {
		IconItem item = view.items.get(index);
		
		Bitmap bm = null;
		
		if (item.path != null) {
			Point size = ImageSizeCache.getImageSize(item.path);
			
			int reduce = 1;
			
			if (size != null) {
				// The sample factor is the image width divided by the view height, and it is never
				// below 1. For example, a 1200-pixel-wide image in a 300-pixel-high view decodes
				// at 1/4 size.
				reduce = size.x / view.getHeight();
				reduce = Math.max(1, reduce);
			}
			
			DecodedBitmap decodedBitmap = BitmapHelper.loadImageWithSample(item.path, reduce, 1);
			bm = (decodedBitmap == null) ? null : decodedBitmap.getBitmap();
			
			if (bm == null) {
				Logger2.logError(HorizontalIconListView.TAG, "Image load failed for " + item.path);
			}
		} else if (item.bitmap != null) {
			bm = item.bitmap;
		} else {
			bm = BitmapFactory.decodeResource(view.getResources(), item.resId);
		}
		
		// If no bitmap was obtained, nothing is cached and the index stays in loadingIndices.
		if (bm != null) {
			String text = item.label;
			// An explicit label wins over labelResId, and 0 means no label resource.
			if (text == null && item.labelResId != 0) {
				text = view.getResources().getString(item.labelResId);
			}
			
			ScaleType st = item.getScaleType();
			if (st == null) {
				st = view.scaleType;
			}
			
			Bitmap renderedBitmap = view.renderIcon(bm, text, st);
			view.bitmapCache.put(index, renderedBitmap);
			view.loadingIndices.remove(index);
			view.postInvalidate();
		}
	} 

}
