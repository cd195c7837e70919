/*
 * Contract for image filters: take one ByteImage, return the resulting image.
 */
package com.ixneren.common.image;

public interface ImageFilter {
	ByteImage apply(ByteImage image);
}
