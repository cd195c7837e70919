/*
 * Sized image read one pixel at a time as a packed RGB int.
 */
package com.ixneren.common.image;

public interface PixelSource {
	int getWidth();
	int getHeight();
	int getPixel(int x, int y);
}
