/*
 * Prepares an 18dp text paint and a top-aligned text origin 20 pixels in from the top-left corner.
 * The startTime field is never read here.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Paint;

public class CornerLabel {
	
	private long startTime = 0;
	private Paint textPaint = new Paint();
	
	private float textX;
	private float textY;
	
	public CornerLabel(Context c){
		textPaint.setTextSize(DensityUtils.dpToPx(c, 18));
		
		textX = 20;
		textY = TextPositioner.getTextY(20, 20, VerticalAlignment2.TOP, textPaint);
	}

}
