/*
 * Derives mouth landmarks from a bitmap, a bounding box and two lip-centre points. Five columns
 * are placed around the lip centre. For each column, y rows are set for the top border, two inner
 * rows splitting the box in sevenths and the inner chin. The bottom rows come from scanning the
 * bitmap downward for transparency. The package-private fields are read by MouthDeformer to build
 * its warp grid.
 */
package com.ixneren.talkingfriends.mouth;

import android.graphics.Bitmap;
import android.graphics.Color;

public class MouthLandmarks {

	// x for columns 0-4 in baseImage coords
	int[] xs = new int[5];

	// 0 upper border on each column
	int[] yTop = new int[5];

	// 1 upper middle on each column
	int[] yUpper = new int[5];

	// 2 inner upper middle on each column
	int[] yLower = new int[5];

	// 3 inner chin on each column
	int[] yChin = new int[5];

	// 4 lower on each column
	int[] yBottom = new int[5];
	
	/**
	 * These fields keep the box exactly as passed in; the clamped values below change only the
	 * parameters.
	 */
	int left, top, right, bottom;
	int width, height;

	int leftCornerBottom, rightCornerBottom;
	
	public MouthLandmarks(Bitmap baseImage, int left, int top, int right,
			int bottom, int topLipCenterX,
			int topLipCenterY, int bottomLipCenterX,
			int bottomLipTopY) {

		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
                
        width = baseImage.getWidth();
        height = baseImage.getHeight();
        
        // Clamps the box into the bitmap, so the scan columns minx and maxx are valid x
        // coordinates.
        left = Math.min(width-1, left);
        right = Math.min(width-1, right);
        top = Math.min(height-1, top);
        bottom = Math.min(height-1, bottom);
        
        left = Math.max(0, left);
        top = Math.max(0, top);
        right = Math.max(0, right);
        bottom = Math.max(0, bottom);
        
        int minx = left;
        int maxx = right;
        
        int midx = (topLipCenterX + bottomLipCenterX)/2;
        
        // get mouth corners
        int leftx = midx - minx;		
        xs[2] = midx;
        // Columns sit 15% and 37.5% of the way from midx to each box side. For example midx=100
        // and left=60 give 94 and 85.
        xs[1] = xs[2] - (int) (leftx*0.15f);
        xs[0] = xs[2] - (int) (leftx*0.375f);
        int rightx = maxx - midx;
        xs[3] = xs[2] + (int) (rightx*0.15f);
        xs[4] = xs[2] + (int) (rightx*0.375f);
        
        int mouthCenterY = (top + bottom)/2;
        
        // get upper border mouth
		yTop[2] = topLipCenterY;
        // The other columns sit 1.28 times as far above the box centre as the lip centre. For
        // example centre 100 and lip 80 give 74.
        yTop[0] = yTop[1] = yTop[3] = yTop[4] = (int) (mouthCenterY - (mouthCenterY - topLipCenterY)*1.28f);
        
        yChin[2] = bottomLipTopY;
        yChin[0] = yChin[1] = yChin[3] = yChin[4] = yChin[2];
        
        float upperInterval = (bottom-top)/7.0f;
        for (int i=0; i<5; i++) {
        	// With top=0 and bottom=70 the interval is 10, so yUpper is 9,19,29,39,49 and each
        	// yLower is one row lower.
        	yUpper[i] = (int)((i+1)*upperInterval) + top - 1; 
        	yLower[i] = yUpper[i] + 1; 
        }
        
        
        // scan down from the inner chin until the first transparent pixel
        int[] bottomXs = new int[] {minx, xs[0], xs[1], xs[2], xs[3], xs[4], maxx };
        int[] bottomYs = new int[bottomXs.length];
        for (int i=0; i<bottomXs.length; i++) {
            // Starts one row below the inner chin. If no transparent pixel is found, the result is
            // height, one past the last row.
            int foundy = bottomLipTopY+1;
            while(foundy<height) {
            	if (baseImage.getPixel(bottomXs[i], foundy) == Color.TRANSPARENT) {
            		break;
            	}
                foundy++;
            }
            bottomYs[i] = foundy;
        }
        
        // The first and last scans use the box sides, giving the corner bottoms; the five in
        // between fill yBottom.
        leftCornerBottom = bottomYs[0];
        rightCornerBottom = bottomYs[6];
        
        for (int i=0; i<5; i++) {
            yBottom[i] = bottomYs[i+1];
        }
	}
	
	
}
