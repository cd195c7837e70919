/*
 * Shrinks an image to one column whose pixels are the integer mean of each row, so a row of 10 and
 * 11 gives 10.
 */
package com.ixneren.common.image;

public class RowAverageFilter implements ImageFilter {

	@Override
	public ByteImage apply(ByteImage image) {
		ByteImage out = new ByteImage(1, image.getHeight());
		for (int y = 0; y < image.getHeight(); ++y) {
			int sum = 0;
			for (int x = 0; x < image.getWidth(); ++x) {
				sum += image.getPixel(x, y);
			}
			int rowAverage = sum / image.getWidth();
			out.setPixel(0, y, rowAverage);
		}
		return out;
	}

}
