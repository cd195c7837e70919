/*
 * Marks edges in a byte image with 255 on black and returns a new image, leaving the input
 * unchanged. Each column is scanned upward from the bottom. A row is marked where the pixel above
 * is brighter and the next three steps up keep rising gently. The scan then jumps past the rest of
 * that rise. A second pass clears marked pixels that have no marked neighbour.
 */
package com.ixneren.talkingfriends.mouth;

import com.ixneren.common.image.ByteImage;
import com.ixneren.common.image.ImageFilter;

public class ThinningFilter implements ImageFilter {

	@Override
	public ByteImage apply(ByteImage in) {
		int w = in.getWidth();
		int h = in.getHeight();
		ByteImage out = new ByteImage(w, h);
		
		for (int x=0; x<w; x++) {
			// The scan stops at y=5, so reading y-4 never goes above row 1.
			for (int y=h-1; y>4; y--) {

				int pixelHere = in.getPixel(x, y);
				int pixel1Above = in.getPixel(x, y-1);
				int gradient0 = pixel1Above-pixelHere;
				if (gradient0 > 0) { 
					int pixel2Above = in.getPixel(x, y-2);
					int pixel3Above = in.getPixel(x, y-3);
					int pixel4Above = in.getPixel(x, y-4);
					int gradient1 = pixel2Above - pixel1Above;
					int gradient2 = pixel3Above - pixel2Above;
					int gradient3 = pixel4Above - pixel3Above;
					// Each step up must change by more than -4 and less than 20, and the fourth
					// pixel above must be at least 3 brighter than the first.
					if (gradient1 < 20 && gradient1 > -4 && 
							gradient2 < 20 && gradient2 > -4 &&
							gradient3 < 20 && gradient3 > -4 &&
							pixel4Above-pixel1Above >= 3) {
						
						out.setPixel(x, y, 255);
						
						//search down
						y -= 5;
						while(y>1) {
							int pixelDown = in.getPixel(x, y);
							if (pixelDown >= pixel4Above) {
								y--;
								pixel4Above = pixelDown;
							} else {
								break;
							}
						}
					}
					
				}
			}
		}
		
		// nn counts the centre too, so nn==1 on a marked pixel means it has no marked neighbours.
		// Border rows and columns are never checked.
		for (int x=1; x<w-1; x++) {
			for (int y=1; y<h-1; y++) {
				int nn = 0;
				for (int nx=x-1; nx<=x+1; nx++) {
					for (int ny=y-1; ny<=y+1; ny++) {
						if (out.getPixel(nx, ny) > 0) {
							nn++;
						}
					}
				}
				if (nn == 1) {
					out.setPixel(x, y, 0);
				}
			}
		}

		
		return out;
	}

}
