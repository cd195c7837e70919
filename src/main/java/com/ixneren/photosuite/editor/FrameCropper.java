package com.ixneren.photosuite.editor;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.ixneren.common.android.media.model.Frame;

import java.lang.reflect.Array;

/**
 * Computes the corner points that map an image inside a frame to its placement on screen.
 *
 */
public class FrameCropper {
	/**
	 * 
	 * @param frame The frame used
	 * @param croppedImage The image that will be used for the rendering.
	 * @param screenMidX The x coordinate in screen space for where the image target should be drawn. Pass -1 to place the target at the origin.
	 * @param screenMidY The y coordinate in screen space for where the image target should be drawn. Used only when screenMidX is not -1.
	 * @param screenImage The image that represents what will be drawn on screen.
	 * @param targetToSketchScale The scale by which the image needs to be magnified or demagnified to be true-scale on screen.
	 * @return An array [source, target]; each holds four x/y points: the image origin, the crop rect's top-left and bottom-right corners and the image's far corner, in croppedImage and in screen space respectively.
	 */
	public static int[][][] computeCropMatrices(Frame frame, Bitmap croppedImage, float screenMidX, float screenMidY, Bitmap screenImage, float targetToSketchScale) {
		// Positioning values are fractions of 0..1. Indices 0-3 are the screen rect's left, top,
		// right and bottom.
		RectF screenRect = new RectF(frame.getPositioningInfo(0), frame.getPositioningInfo(1), frame.getPositioningInfo(2), frame.getPositioningInfo(3));
		// The crop is stored as left, right, top, bottom, hence the 4,6,5,7 order.
		RectF videoCropRect =new RectF(frame.getPositioningInfo(4), frame.getPositioningInfo(6), frame.getPositioningInfo(5), frame.getPositioningInfo(7));

		// how much the crop rect should be scaled outside its target to compensate for the image dimension ratios
    	float screenRatio = screenRect.width() / screenRect.height();
    	float imageRatio = ((float)screenImage.getWidth()) / screenImage.getHeight();
    	
    	float sx = 1, sy = 1; //ratios
    	// Only the axis along which the screen is relatively longer gets stretched. The other
    	// scale stays 1.
    	if (screenRatio > imageRatio) {
    		sx = 1;
    		sy = screenRatio / imageRatio - 1 + videoCropRect.height();
    		sy /= videoCropRect.height();
    	} else {
    		sx = imageRatio / screenRatio - 1 + videoCropRect.width();
    		sx /= videoCropRect.width();
    		sy = 1;
    	}

    	// With sx = 1 the slide is 1, so croppedCropRect equals videoCropRect. For example, a crop
    	// of 0.2..0.6 gives 1 - 0.6 + 0.4 + 0.2 = 1. With sx = 2 it is 1.4, giving 0.143..0.714.
    	float xSlide = 1 - videoCropRect.right + sx * videoCropRect.width() + videoCropRect.left;
		float ySlide = 1 - videoCropRect.bottom + sy * videoCropRect.height() + videoCropRect.top;

		RectF croppedCropRect = new RectF();

		croppedCropRect.left = videoCropRect.left / xSlide;
		croppedCropRect.right = (xSlide - (1f - videoCropRect.right)) / xSlide;
		croppedCropRect.top = videoCropRect.top / ySlide;
		croppedCropRect.bottom = (ySlide - (1f - videoCropRect.bottom)) / ySlide;
        
    	//croppedCropRect is a "sub-rect" of videoCropRect, so now we must translate from croppedCropRect rect to screenRect.
		
		RectF targetImageRect = new RectF();
        
		// Needs crop left and top above 0 and crop right and bottom below 1; otherwise these
		// divide by zero.
		targetImageRect.left = (screenRect.left / videoCropRect.left) * croppedCropRect.left;
		targetImageRect.right = 1f - ((1f - screenRect.right) / (1f - videoCropRect.right) * (1f - croppedCropRect.right));
		targetImageRect.top = (screenRect.top / videoCropRect.top) * croppedCropRect.top;
		targetImageRect.bottom = 1f - ((1f - screenRect.bottom) / (1f - videoCropRect.bottom) * (1f - croppedCropRect.bottom));

		float croppedImageWidth = croppedImage.getWidth();
    	float croppedImageHeight = croppedImage.getHeight();

		// Two int[4][2] arrays of x/y points.
		int[][] source = (int[][]) Array.newInstance(int.class, new int[] {4, 2});
		int[][] target = (int[][]) Array.newInstance(int.class, new int[] {4, 2});

        source[0][0] = 0;
        source[0][1] = 0;
    
        source[1][0] = (int)(croppedCropRect.left * croppedImageWidth);
        source[1][1] = (int)(croppedCropRect.top * croppedImageHeight);
    
        source[2][0] = (int)(croppedCropRect.right * croppedImageWidth);
        source[2][1] = (int)(croppedCropRect.bottom * croppedImageHeight);
		
        source[3][0] = croppedImage.getWidth();
        source[3][1] = croppedImage.getHeight();
        
        // Screen image size at true scale on screen.
        float imageToTarget = screenImage.getWidth() * targetToSketchScale;
        float imageToTargetY = screenImage.getHeight() * targetToSketchScale;
        
        // Dividing by the target rect's fraction gives the full cropped image's size in screen
        // pixels.
        float targetOffsetX = imageToTarget / targetImageRect.width();
        float targetOffsetY = imageToTargetY / targetImageRect.height();

    	float leftMargin = 0;
        float topMargin = 0;

        // -1 is the sentinel for "place at origin". Otherwise the crop centre lands on
        // screenMidX/screenMidY.
        if (screenMidX != -1) {
        	leftMargin = screenMidX - targetOffsetX * croppedCropRect.centerX();
        	topMargin = screenMidY - targetOffsetY * croppedCropRect.centerY();
        }

        target[0][0] = (int)leftMargin;
        target[0][1] = (int)topMargin;

        target[1][0] = (int)(leftMargin + targetOffsetX * croppedCropRect.left);
        target[1][1] = (int)(topMargin + targetOffsetY * croppedCropRect.top);
    
        target[2][0] = (int)(leftMargin + targetOffsetX * croppedCropRect.right);
        target[2][1] = (int)(topMargin + targetOffsetY * croppedCropRect.bottom);

        target[3][0] = (int)(leftMargin + targetOffsetX);
        target[3][1] = (int)(topMargin + targetOffsetY);

        return new int[][][] {source, target};
	}

}
