/*
 * Copies the region from left, top up to but excluding right, bottom into a new image sized
 * right-left by bottom-top.
 */
package com.ixneren.common.image;

public class CropFilter implements ImageFilter {

	private int left, top, right, bottom;

	public CropFilter(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	@Override
	public ByteImage apply(ByteImage image) {
		ByteImage out = new ByteImage(right - left, bottom - top);
		for (int x = 0; x < out.getWidth(); ++x) {
			for (int y = 0; y < out.getHeight(); ++y) {
				out.setPixel(x, y, image.getPixel(left + x, top + y));
			}
		}
		return out;
	}

}
