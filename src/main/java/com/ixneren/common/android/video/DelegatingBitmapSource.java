/*
 * Base for image sources that hold another ImageSource and expose it to subclasses.
 */
package com.ixneren.common.android.video;

public abstract class DelegatingBitmapSource implements ImageSource {
	private ImageSource source;
	
	protected DelegatingBitmapSource(ImageSource source) {
		this.source = source;
	}
	
	public ImageSource getSource() {
		return source;
	}
}
