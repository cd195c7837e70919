/*
 * Finds a mouth's lip line as one point per column of the source image. The image is blurred,
 * thinned and blurred again, and the central strip of that edge image is averaged per row. Each
 * row is scored by how close it is to a band set by fh and centerMass and by how strong its
 * averaged edge is. The best row fixes the middle fifth of the columns. The line is then traced
 * outward to the left and to the right, each column following the brightest nearby edge pixel.
 * Each stage is passed to imageWriter under its own name.
 */
package com.ixneren.talkingfriends.mouth;

import android.graphics.Point;

import com.ixneren.common.geometry.Interpolator2;
import com.ixneren.common.image.BoxBlurFilter;
import com.ixneren.common.image.ByteImage;
import com.ixneren.common.image.CropFilter;
import com.ixneren.common.image.FilterChain;
import com.ixneren.common.image.ImageWriter;
import com.ixneren.common.image.PixelSource;
import com.ixneren.common.image.RowAverageFilter;

import java.util.ArrayList;
import java.util.List;

public class MouthContourFinder {

	public List<Point> findContour(PixelSource source,
			float deltaDown, float mouthHeight, float maxConnectivityY,
			float centerMass, ImageWriter imageWriter) {

		List<Point> contour = new ArrayList<Point>();

		
		ByteImage mouthArea = new ByteImage(source);
		imageWriter.write(mouthArea, "moutharea");
		
		// Height of the band the teeth are expected in; the strict band below takes 20% and 80% of
		// it.
		float fh = mouthHeight - deltaDown;
		int w = mouthArea.getWidth();
		
		FilterChain edgeFilterChain = new FilterChain();
		edgeFilterChain.add(new BoxBlurFilter());
		edgeFilterChain.add(new ThinningFilter());
		edgeFilterChain.add(new BoxBlurFilter());
		
		ByteImage edge = edgeFilterChain.apply(mouthArea);
		imageWriter.write(edge, "edge");
		
		//take the central vertical strip and average each row of it
		int csix = (int)(w*0.15f);
		edgeFilterChain.clear();
		// Crop limits lie csix on each side of the centre column, so w=100 gives csix=15 and
		// limits 35 and 65.
		edgeFilterChain.add(new CropFilter(edge.getWidth()/2-csix, 0, csix+edge.getWidth()/2, edge.getHeight()));
		edgeFilterChain.add(new RowAverageFilter());
		ByteImage chinBottom = edgeFilterChain.apply(edge);
		imageWriter.write(chinBottom, "chinbottom");

		
		// Band rows are offset by centerMass, and the lower limit is clamped to the last row. For
		// example fh=50 and centerMass=10 give rows 20 to 50 with a middle of 35.
		int strictTeethY0 = (int)(0.2f*fh+centerMass);
		int strictTeethY1 = (int)(fh*0.8f+centerMass);
		strictTeethY1 = Math.min(mouthArea.getHeight()-1, strictTeethY1);
		int strictTeethMidY =  (strictTeethY0+strictTeethY1)/2;
		float strongestEdgeScore = 0;
		int strongestEdgeY = 0;
		for (int y = 0; y<edge.getHeight(); y++) {
			float closenessScore = 0;
            if (y>=strictTeethY0 && y<=strictTeethY1) {
                //closeness to center has the same influence as value of bottom teeth
                int dd = Math.abs(y-strictTeethMidY);
                // Distance 0 from the band middle scores 1 and distance 30 scores 0.7; the clamp
                // holds farther rows at 0.7. Rows outside the band keep 0.
                closenessScore = Interpolator2.remap(0, 30, dd, 1, 0.7f);
                closenessScore = Interpolator2.clamp(closenessScore, 0.7f, 1);
            }
            
			// Reads column 0 of the one-column row average; an average of 80 or more scores the
			// full 1.
			float vertScore = Interpolator2.remap(0, 80, chinBottom.getPixel(0, y), 0, 1);
			vertScore = Interpolator2.clamp(vertScore, 0, 1);
			float finalScore = 0.5f*closenessScore + 0.5f*vertScore;
			// A strict comparison means a tie keeps the earlier, smaller y.
			if (finalScore>strongestEdgeScore) { 
				strongestEdgeScore = finalScore;
				strongestEdgeY = y;
			}
		}
		
		// Even a band row at the exact middle with no edge scores only 0.5, so it needs some edge
		// strength to pass 0.6; otherwise the band middle is used.
		if (strongestEdgeScore<0.6f) {
			strongestEdgeY = strictTeethMidY;
		}
		
		float[] ys = new float[w];
		// Columns from 40% to 60% of the width all get the chosen row, e.g. 40..60 for w=100.
		int cfx0 = (int)(w*0.4f);
		int cfx1 = (int)(w*0.6f);

		//set clear teeth from center
		for (int x = cfx0; x<=cfx1; x++) {
			ys[x] = strongestEdgeY;
		}
		
		//from strong area go left
		final float cmDelta = w/2;
		float py = strongestEdgeY;
		

		for (int x = cfx0-1; x>=0; x--) {
			final float distFromRampStart = cmDelta-x;
			// rampX is the distance from the centre as a fraction of half the width; x=0 gives 1.
			float rampX = distFromRampStart/cmDelta;
			float finalValue = rampWeight(rampX);
			// The line rises by the ramp weight per column but never above row 1, so reading py-1
			// stays at row 0 or below.
			py = Math.max(1, py - finalValue);
			 
			float bestY=py;
			int lastPixelValue = 0;
			// Runs only for i=1, checking the rows one below and one above. The brighter wins if
			// it is above 0; if both are 0, py is kept as it is.
			for (int i=1; i<2; i++) {
				int upperY = (int)(py + i);
				int uvalue = edge.getPixel(x,upperY);
				if (uvalue>lastPixelValue) {
					bestY = upperY;
					lastPixelValue = uvalue;
				} 
				int lowerY = (int)(py - i);
				int lvalue = edge.getPixel(x,lowerY);
				if (lvalue>lastPixelValue) {
					bestY = lowerY;
					lastPixelValue = lvalue;
				} 
			}
			py = bestY;
			ys[x] = py;
		}

		//from strong area go right
		py = strongestEdgeY;

		// Mirror of the left trace, starting again from the chosen row.
		for (int x = cfx1+1; x<w; x++) {
			final float distFromRampStart = x - cmDelta;
			float rampX = distFromRampStart/cmDelta;
			float finalValue = rampWeight(rampX);
			py = Math.max(1, py - finalValue);
			
			float bestY=py; 
			int lastPixelValue = 0;
			for (int i=1; i<2; i++) {
				int upperY = (int)(py + i);
				int uvalue = edge.getPixel(x,upperY);
				if (uvalue>lastPixelValue) {
					bestY = upperY;
					lastPixelValue = uvalue;
				} 
				int lowerY = (int)(py - i);
				int lvalue = edge.getPixel(x,lowerY);
				if (lvalue>lastPixelValue) {
					bestY = lowerY;
					lastPixelValue = lvalue;
				}
			}
			py = bestY;
			ys[x] = py;
		}
		
		// Draws the traced line in white into mouthArea for the debug image, then the same rounded
		// rows become the contour.
		for (int x=0; x<ys.length; x++) {
			mouthArea.setPixel(x, Math.round(ys[x]), 255);
		}
		imageWriter.write(mouthArea, "moutharea_edge");
		
		for (int x=0; x<ys.length; x++) {
			contour.add(new Point(x, Math.round(ys[x])));
		}
		
		return contour;
	}

	/**
	 * Gives 0 below 0.1, 0.8 above 0.6 and a linear ramp between. For example rampX=0.35 gives
	 * 0.4, and the column at 40% of a 100-wide image (rampX 0.2) gives 0.16.
	 */
	private float rampWeight(float rampX){
        float finalValue;
        if (rampX < 0.1f) {
            finalValue = 0;
        } else if (rampX > 0.6f) {
            finalValue = 0.8f;
        } else {
            finalValue = Interpolator2.remap(0.1f, 0.6f, rampX, 0, 0.8f);
        }
        return finalValue;
    }

}
