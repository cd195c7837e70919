/*
 * Builds a grid for mouth warping from MouthLandmarks as paired rows of seven points: index 0 is
 * the left corner, 1 to 5 are the landmark columns and 6 is the right corner. The first group of
 * arrays (upperBase to lowerBase) holds the source rows. The second group (upperEdge to
 * lowerBaseEdge) holds the target rows. upperBase and lowerBase act as targets too, so the top and
 * bottom of the grid stay fixed. addLinks hands six stacked quads per column gap to a
 * QuadWarpTransform. The move and contract methods shift target points in place.
 */
package com.ixneren.talkingfriends.mouth;

import com.ixneren.common.android.imagecache.QuadWarpTransform;
import com.ixneren.common.geometry.Point2;

public class MouthDeformer {

	Point2[] upperBase = new Point2[7];
	Point2[] upperOuter = new Point2[7];
	Point2[] upperMiddle = new Point2[7];
	Point2[] upperInner = new Point2[7];
	Point2[] lowerInner = new Point2[7];
	Point2[] lowerMiddle = new Point2[7];
	Point2[] lowerBase = new Point2[7];
	
	Point2[] upperEdge = new Point2[7];
	Point2[] lowerOuter = new Point2[7];
	Point2[] lowerInnerEdge = new Point2[7];
	Point2[] lowerMidEdge = new Point2[7];
	Point2[] lowerBaseEdge = new Point2[7];
	
	public MouthDeformer(MouthLandmarks landmarks) {
		
		upperBase[0] = new Point2((float)landmarks.left, 0);
		
		upperBase[6] = new Point2((float)landmarks.right, 0);
		
		lowerBase[0] = new Point2((float)landmarks.left, (float)landmarks.height);
		lowerBase[6] = new Point2((float)landmarks.right, (float)landmarks.height);

		// One Point2 object is shared by all five source rows at each corner; lowerMiddle's
		// corners are then replaced with their own objects.
		upperOuter[0] = upperMiddle[0] = upperInner[0] = lowerInner[0] = lowerMiddle[0] =  new Point2((float)landmarks.left, (float)landmarks.top);
		upperOuter[6] = upperMiddle[6] = upperInner[6] = lowerInner[6] = lowerMiddle[6] = new Point2((float)landmarks.right, (float)landmarks.bottom);
		
		lowerMiddle[0] = new Point2((float)landmarks.left, (float)landmarks.leftCornerBottom);
		lowerMiddle[6] = new Point2((float)landmarks.right, (float)landmarks.rightCornerBottom);
		
		// The target corners are likewise one shared object per side. Moving a corner through any
		// one of these four arrays moves it in all of them.
		upperEdge[0] = lowerOuter[0] = lowerInnerEdge[0] = lowerMidEdge[0] =  new Point2((float)landmarks.left, (float)landmarks.top);
		upperEdge[6] = lowerOuter[6] = lowerInnerEdge[6] = lowerMidEdge[6] = new Point2((float)landmarks.right, (float)landmarks.bottom);
		
		lowerBaseEdge[0] = new Point2((float)landmarks.left, (float)landmarks.leftCornerBottom);
		lowerBaseEdge[6] = new Point2((float)landmarks.right, (float)landmarks.rightCornerBottom);

		
		// landmarks.xs has five entries, which fill indexes 1 to 5 of every row.
		for(int i=0; i<5; i++) {
			upperBase[i+1] = new Point2((float)landmarks.xs[i], 0);
			upperOuter[i+1] = new Point2((float)landmarks.xs[i], (float)landmarks.yTop[i]);
			upperMiddle[i+1] = new Point2((float)landmarks.xs[i], (float)landmarks.yUpper[i]);
			upperInner[i+1] = new Point2((float)landmarks.xs[i], (float)landmarks.yLower[i]);
			lowerInner[i+1] = new Point2((float)landmarks.xs[i], (float)landmarks.yChin[i]);
			lowerMiddle[i+1] = new Point2((float)landmarks.xs[i], (float)landmarks.yBottom[i]);
			lowerBase[i+1] = new Point2((float)landmarks.xs[i], (float)landmarks.height);
			
			// Each target row starts on the next source row down, e.g. upperEdge starts at yTop
			// like upperOuter.
			upperEdge[i+1] = new Point2((float)landmarks.xs[i], (float)landmarks.yTop[i]);
			lowerOuter[i+1] = new Point2((float)landmarks.xs[i], (float)landmarks.yUpper[i]);
			lowerInnerEdge[i+1] = new Point2((float)landmarks.xs[i], (float)landmarks.yLower[i]);
			lowerMidEdge[i+1] = new Point2((float)landmarks.xs[i], (float)landmarks.yChin[i]);
			lowerBaseEdge[i+1] = new Point2((float)landmarks.xs[i], (float)landmarks.yBottom[i]);
		}
	}
	
	/**
	 * Each quad lists four source corners and then four target corners, in the order shown below.
	 */
	void addLinks(QuadWarpTransform t) {
	    for(int i=0; i<6; i++) {
	        //3-----2      
	        //|     |
	        //0-----1
	        t.addQuad(upperBase[i], upperBase[i+1], upperOuter[i+1], upperOuter[i], 
	                   upperBase[i], upperBase[i+1], upperEdge[i+1], upperEdge[i]);

	        t.addQuad(upperOuter[i], upperOuter[i+1], upperMiddle[i+1], upperMiddle[i],
	                   upperEdge[i], upperEdge[i+1], lowerOuter[i+1], lowerOuter[i]);

	        t.addQuad(upperMiddle[i], upperMiddle[i+1], upperInner[i+1], upperInner[i],
	                   lowerOuter[i], lowerOuter[i+1], lowerInnerEdge[i+1], lowerInnerEdge[i]);
	        
	        t.addQuad(upperInner[i], upperInner[i+1], lowerInner[i+1], lowerInner[i],
	                   lowerInnerEdge[i], lowerInnerEdge[i+1], lowerMidEdge[i+1], lowerMidEdge[i]);
	            
	        t.addQuad(lowerInner[i], lowerInner[i+1], lowerMiddle[i+1], lowerMiddle[i],
	                   lowerMidEdge[i], lowerMidEdge[i+1], lowerBaseEdge[i+1], lowerBaseEdge[i]);
	     
	        // The last quad's target bottom reuses lowerBase, so the lower border keeps its place.
	        t.addQuad(lowerMiddle[i], lowerMiddle[i+1], lowerBase[i+1], lowerBase[i], 
	                   lowerBaseEdge[i], lowerBaseEdge[i+1], lowerBase[i+1], lowerBase[i]);
	    }
	}
	

	// corners 0=left, 1=right
	void moveCorners(float f, float d0, float d1) {
		// lowerOuter's corners are the shared target corners, so this also moves upperEdge,
		// lowerInnerEdge and lowerMidEdge at the ends.
		lowerOuter[0].y += f*d0;
		lowerOuter[6].y += f*d1;
	}
	
	// dys: coordinates for 1,2,3,4,5
	void moveUpperLip(float f, float dy1, float dy2, float dy3, float dy4, float dy5, 
			float dym1, float dym2, float dym3, float dym4, float dym5) {
		// Each offset is scaled by f, so f=0 leaves the grid unchanged. The calls add to the
		// current values, so repeated calls build on earlier shifts.
		upperEdge[1].y += f*dy1;
		upperEdge[2].y += f*dy2;
		upperEdge[3].y += f*dy3;
		upperEdge[4].y += f*dy4;
		upperEdge[5].y += f*dy5;
		
		lowerOuter[1].y += f*dym1;
		lowerOuter[2].y += f*dym2;
		lowerOuter[3].y += f*dym3;
		lowerOuter[4].y += f*dym4;
		lowerOuter[5].y += f*dym5;
		
	}
	
	void moveLowerLip(float f, float dy1, float dy2, float dy3, float dy4, float dy5,
			float dym1, float dym2, float dym3, float dym4, float dym5) {
		lowerInnerEdge[1].y += f*dy1;
		lowerInnerEdge[2].y += f*dy2;
		lowerInnerEdge[3].y += f*dy3;
		lowerInnerEdge[4].y += f*dy4;
		lowerInnerEdge[5].y += f*dy5;
		
		lowerMidEdge[1].y += f*dym1;
		lowerMidEdge[2].y += f*dym2;
		lowerMidEdge[3].y += f*dym3;
		lowerMidEdge[4].y += f*dym4;
		lowerMidEdge[5].y += f*dym5;
		
		// The lower boundary rows follow the middle column's offset dym3, tapering from 0.85 at
		// the centre to 0.65 at the corners.
		lowerBaseEdge[0].y += f*dym3*0.65f;
		lowerBaseEdge[1].y += f*dym3*0.80f;
		lowerBaseEdge[2].y += f*dym3*0.85f;
		lowerBaseEdge[3].y += f*dym3*0.85f;
		lowerBaseEdge[4].y += f*dym3*0.85f;
		lowerBaseEdge[5].y += f*dym3*0.80f;
		lowerBaseEdge[6].y += f*dym3*0.65f;
	}
	
	/**
	 * Pulls x only, toward index 3 of each row. Index 3 itself is skipped, and the corners are
	 * pulled once through upperEdge, since they are shared with the other target rows.
	 */
	public void contractToCenter(float factor) {
		pullPoint(upperEdge[0], upperEdge[3], factor);
		pullPoint(upperEdge[6], upperEdge[3], factor);
		for (int i=1; i<6; i++) {
			if (i==3) {
				continue;
			}
			pullPoint(upperEdge[i], upperEdge[3], factor);
			pullPoint(lowerOuter[i], lowerOuter[3], factor);
			pullPoint(lowerInnerEdge[i], lowerInnerEdge[3], factor);
			pullPoint(lowerMidEdge[i], lowerMidEdge[3], factor);
		}
	}
	
	/**
	 * f=1 returns x1 and f=0 returns x2. For example x1=10, x2=50 and f=0.8 give 50-40*0.8=18, so
	 * a smaller factor contracts more.
	 */
	private static float lerp(float x1, float x2, float f) {
		return x2-(x2-x1)*f;
	}
	
	// only the x coordinate is pulled toward the target
	private static void pullPoint(Point2 p, Point2 toward, float factor) {
		p.x = lerp(p.x, toward.x, factor);
	}
	
}
