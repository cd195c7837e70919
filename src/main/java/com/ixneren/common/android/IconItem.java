/*
 * Describes one entry of a horizontal icon list. IconLoadTask takes the image from path first,
 * then from bitmap, then from resId, and takes the label from label or else labelResId.
 */
package com.ixneren.common.android;

import android.graphics.Bitmap;

public class IconItem {
	String path;
	
	int resId;
	Bitmap bitmap;
	String label;
	int labelResId;
	
	private boolean visible = true;
	/**
	 * Null means IconLoadTask falls back to the list view's own scale type.
	 */
	private ScaleType scaleType = null;
	
	public IconItem(int resId) {
		this.resId = resId;
	}

	public IconItem(String path) {
		this.path = path;
	}

	protected boolean isVisible() {
		return visible;
	}

	protected ScaleType getScaleType() {
		return scaleType;
	}
}
