package com.ixneren.common.android.video;

/**
 * Keeps the wrapped source. Subclasses implement the ImageSource methods themselves.
 */
public abstract class DelegatingBitmapSource implements ImageSource {
	private ImageSource source;
	
	public ImageSource getSource() {
		return source;
	}
}
