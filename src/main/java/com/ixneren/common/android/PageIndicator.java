/*
 * Draws a horizontally centered row of outlined dots, one per page, and fills the dot of the
 * active page. setActivePage marks dots active or inactive and stamps each change with a start
 * time. onDraw reads that time to grow or shrink the fill over 250 ms, then clears it to 0. Sizes
 * come from onSizeChanged, so the layout is only correct after the first size pass.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.common.geometry.Interpolator2;

public class PageIndicator extends View {
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private PageDot[] pages = new PageDot[0];
	/**
	 * When false, a single page draws nothing.
	 */
	private boolean showIfOnlyOnePage = true;

	private int centerX;
	private int centerY;

	private int dotSpacing;

	private int dotRadius;

	private int activeColor = 0xffffffff;
	private int inactiveColor = 0xffeeeeee;

	private float strokeWidth;

	public PageIndicator(Context context) {
		super(context);
		initDimens(context);
	}

	public PageIndicator(Context context, AttributeSet attrset) {
		super(context, attrset);
		initDimens(context);
	}

	public PageIndicator(Context context, AttributeSet attrset, int i) {
		super(context, attrset, i);
		initDimens(context);
	}
	
	@TargetApi(21)
	public PageIndicator(Context context, AttributeSet attrset, int i, int j) {
		super(context, attrset, i, j);
		initDimens(context);
	}
	
	private void initDimens(Context context) {
		strokeWidth = DensityUtils.dpToPx(context, 1.5f);
	}

	/**
	 * Replaces every dot, so no page is active afterward and any running animation is dropped.
	 */
	public void setNumberOfPages(int numberOfPages) {
		pages = new PageDot[numberOfPages];
		for (int i=0; i<numberOfPages; i++) {
			pages[i] = new PageDot();
		}
		invalidate();
	}
	
	public void setActivePage(int activePage) {
		// -1 is accepted and deactivates all dots; any other out-of-range index is ignored.
		if (activePage < -1 || activePage >= pages.length) {
			return;
		}
		
		// Selecting the already active page returns early, so its animation does not restart.
		if (activePage >= 0 && pages[activePage].active) {
			return;
		}

		// Each dot that was active gets a start time, so it shrinks rather than vanishing.
		for (PageDot pd : pages) {
			if (pd.active) {
				pd.active = false;
				pd.startTime = System.currentTimeMillis();
			}
		}
		
		if (activePage >= 0 && activePage < pages.length) {
			pages[activePage].active = true;
			pages[activePage].startTime = System.currentTimeMillis();
		}

		invalidate();
	}
	
	public int getActivePage() {
		int activePage = -1;
		
		// Returns the first active index, or -1 when none is active.
		for (int i=0; i<pages.length; i++) {
			if (pages[i].active) {
				activePage = i;
				break;
			}
		}
		
		return activePage;
	}
	
	public void setShowIfOnlyOnePage(boolean showIfOnlyOnePage) {
		this.showIfOnlyOnePage = showIfOnlyOnePage;
		invalidate();
	}
	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getPaddingRight();
		int bottom = getPaddingBottom();
		
		int height = h - top - bottom;
		int minDiameter = 6;
		// Forces a height of at least 6 px so the radius stays usable when padding eats the space.
		if (height<minDiameter) {
			height = minDiameter;
		}		

		// The stroke width is subtracted on both sides so the outline fits; for h = 30 with no
		// padding and a 3 px stroke, the diameter is 24, the radius 12 and the spacing 7.
		int diameter = (int) (height - 2 * strokeWidth);
		dotRadius = diameter / 2;
		
		dotSpacing = (int)(0.60f * dotRadius);
		
		centerY = top + height/2;
		
		int width = w - left - right;
		centerX = left + width/2;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (pages.length==0 || (pages.length==1 && !showIfOnlyOnePage)) {
			return;
		}
		
		// With 3 dots of radius 12 and spacing 7, the width is 72 + 14 = 86, so the row starts 43
		// px left of centerX.
		int fullIndicatorWidth = pages.length * dotRadius * 2 + (pages.length - 1) * dotSpacing;
		int startX = centerX - fullIndicatorWidth / 2;
		int startY = centerY;
		float pageRadius = dotRadius;
		
        long currentTime = System.currentTimeMillis();
		
		for (PageDot pd : pages) {
			
			int cx = startX + dotRadius;
			int cy = startY;
			
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(inactiveColor);
			canvas.drawCircle(cx, cy, pageRadius, paint);
			
			float radius = 0;
			if (pd.active) {
				radius = pageRadius;
			}
			// A non-zero startTime means the dot is animating; once 250 ms have passed it is reset
			// to 0, so later frames use the plain active flag.
			if (pd.startTime>0) {
				int animationDuration = 250;
				int animTime = (int)(currentTime-pd.startTime);
				if (animTime>=animationDuration) {
					pd.startTime = 0;
				} else {
					if (pd.active) {
						radius = Interpolator2.remap(0, animationDuration, animTime, 0, pageRadius);
					} else {
						radius = Interpolator2.remap(0, animationDuration, animTime, pageRadius, 0);
					}
					// The redraw is requested only while some dot is still animating.
					invalidate();
				}
			}
			if (radius>0) {
				paint.setStyle(Style.FILL);
				paint.setStrokeWidth(0);
				paint.setColor(activeColor);
				canvas.drawCircle(cx, cy, radius, paint);
			}
			startX += 2*pageRadius + dotSpacing;
		}

		
	}


}
