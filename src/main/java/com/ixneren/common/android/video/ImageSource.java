/*
 * Contract for an image identified by a key, rendered at a size, and released afterwards.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;

public interface ImageSource {
	String getKey();
	Bitmap render(Context context, int width, int height);
	Bitmap getBitmap();
	void release(Context context);
	boolean isImmediate();
}
