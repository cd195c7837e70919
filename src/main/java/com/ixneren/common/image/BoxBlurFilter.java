/*
 * Box blur that writes into a new image, each pixel becoming the integer mean of its
 * (2*radius+1)-sided square of input pixels.
 */
package com.ixneren.common.image;

/**
 * Simple, but slow, image blur. Poor for large radii.
 * 
 */
public class BoxBlurFilter implements ImageFilter {
    private int radius = 1;

    @Override
    public ByteImage apply(ByteImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        ByteImage out = new ByteImage(width, height);
        for (int xx = 0; xx < width; ++xx) {
            for (int yy = 0; yy < height; ++yy) {
                int sum = 0;
                int count = 0;
                for (int dx = -radius; dx <= radius; ++dx) {
                    for (int dy = -radius; dy <= radius; ++dy) {
                        int newX = xx + dx;
                        int newY = yy + dy;
                        // Out-of-range neighbours are skipped and count only tracks those inside,
                        // so with radius 1 a corner pixel averages 4 pixels rather than 9.
                        if (newX >= 0 && newY >= 0 && newX < width && newY < height) {
                            count++;
                            sum += image.getPixel(newX, newY);
                        }
                    }
                }
                out.setPixel(xx, yy, sum / count);
            }
        }

        return out;
    }

}
