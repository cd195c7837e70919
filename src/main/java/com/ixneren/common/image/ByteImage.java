/*
 * Grayscale image stored row by row in one byte array, either blank or built from a PixelSource by
 * splitting each packed RGB value into channels and merging them with a ChannelCombiner, AVERAGE
 * by default.
 */
package com.ixneren.common.image;

/**
 * A grayscale image.
 *
 */
public class ByteImage {
	private int width;
	private int height;
	private byte [] pixels;
	
	public ByteImage(int width, int height) {
		this.width = width;
		this.height = height;
		pixels = new byte[width * height];
	}
	
	public ByteImage(PixelSource pixelSource) {
		this(pixelSource, ChannelCombiner.AVERAGE);
	}
	
	public ByteImage(PixelSource source, ChannelCombiner channelCombiner) {
		this.width = source.getWidth();
		this.height = source.getHeight();
		
		pixels = new byte[width * height];
		
		for (int y = 0; y < height; ++y) {
			int dwy = y * width;
			for (int x = 0; x < width; ++x) {
				int sourcePixel = source.getPixel(x, y);
				
				// Bits 16-23 hold red, 8-15 green and 0-7 blue; any top byte is ignored.
				int red = (sourcePixel & 0x00ff0000) >> 16;
				int green = (sourcePixel & 0x0000ff00) >> 8;
				int blue = (sourcePixel & 0x000000ff);
				
				int pixel = channelCombiner.combine(red, green, blue);
				pixels[dwy + x] = (byte) pixel;
			}
		}
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getPixel(int x, int y) {
		// Masking undoes Java's signed bytes, so stored values read back as 0 to 255.
		return pixels[width * y + x] & 0xff;
	}
	
	public void setPixel(int x, int y, int pixel) {
		if (pixel < 0 || pixel > 255) {
			throw new NumberFormatException("invalid pixel " + pixel);
		}
		pixels[width * y + x] = (byte) (pixel & 0xff);
	}
	
}
