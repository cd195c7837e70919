/*
 * Receives the outcome of a background bitmap load: success, or the thrown failure.
 */
package com.ixneren.photosuite.editor;

public interface BitmapLoadListener {
	void onLoaded();
	void onError(Throwable error);
}
