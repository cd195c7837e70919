/*
 * Resizes the first child of a vertical layout by following vertical drags that start below it,
 * between a minimal height and the height the child had at first layout. dispatchTouchEvent sees
 * every touch before the children do. A mostly vertical move past the touch slop, in a direction
 * that still has room, enters drag mode, and each later move changes the header height by the
 * distance moved. Lifting or cancelling animates the header to the minimal height if the last move
 * was upward, or to the expanded height otherwise. The minimal height can be given in pixels or
 * read from a view at layout time.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.ixneren.common.geometry.Interpolator2;
import com.ixneren.common.geometry.MathUtils;

/**
 * When the content below the header is dragged vertically, the header's height changes with a slide animation.
 * The header element must come first.
 */
public class ShrinkingHeaderLayout extends LinearLayout {
	
	/**
	 * Collapsed header height in pixels, never negative.
	 */
	private int minimalHeight;
	/**
	 * View whose height becomes the minimal height at the next layout; cleared once that height is
	 * applied.
	 */
	private View minimalHeightView;
	/**
	 * Header height captured at first layout; the upper bound for dragging.
	 */
	private int expandedHeight;
	View header = null;
	LinearLayout.LayoutParams headerParams;
	
	private float touchDownX;
	private float touchDownY;
	
	/**
	 * Last applied movement; its sign picks the snap direction on release.
	 */
	private float lastDragDelta;
	private float touchSlop;
	
	private boolean dragging = false;
	private boolean forwardEvents = false;
	
	private MotionEvent pendingDownEvent = null;
	
	@TargetApi(11)
	public ShrinkingHeaderLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public ShrinkingHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ShrinkingHeaderLayout(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		minimalHeight = 0;
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
	}
	
	public void setMinimalHeaderHeight(int minimalHeader) {
		minimalHeight = Math.max(0, minimalHeader);
		minimalHeightView = null;
	}
	
	public void setMinimalHeaderHeight(View headerControl) {
		if (getWidth() <= 0 || getHeight() <= 0) {
			minimalHeightView = headerControl;
		} else {
			// A view that is not VISIBLE gives a minimal height of 0.
			setMinimalHeaderHeight(headerControl.getVisibility() == View.VISIBLE?headerControl.getHeight():0);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header and its full height are read from the first child only once, so later changes
		// to its natural height are not picked up.
		if (header == null) {
			header = getChildAt(0);
			expandedHeight = header.getHeight();
			headerParams =  (LayoutParams) header.getLayoutParams();
		}
		
		if (minimalHeightView != null) {
			// The int overload clears minimalHeightView, so the view is measured on one layout
			// only.
			setMinimalHeaderHeight(minimalHeightView.getVisibility() == View.VISIBLE?minimalHeightView.getHeight():0);
		}
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        final float x = ev.getX();
        final float y = ev.getY();
        
        switch (action) {
        	case MotionEvent.ACTION_DOWN: {
        		touchDownX = x;
        		touchDownY = y;
        		dragging = false;
        		break;
        	}
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP:
	        	// A negative last delta (moving up) snaps to the minimal height, anything else to
	        	// the expanded one.
	        	if (dragging) {
	        		int currentHeight = header.getHeight();
	        		boolean wasDragingUp = lastDragDelta < 0;
	        		int newHeight = wasDragingUp ? minimalHeight : expandedHeight;
	        		if (newHeight != currentHeight) {
	        			animateHeaderHeight(newHeight);
	        		}
	        		
	        		dragging = false;
	        		if (forwardEvents) return true;
	        	}
	            break;
	        case MotionEvent.ACTION_MOVE: {
	        	float dy = y - touchDownY;
	        	int currentHeight = header.getHeight();
	        	if (dragging) {
	        		if (MathUtils.abs(dy) > 1) {
	                	// Changes the height by the movement since the last step, e.g. 200 with dy
	                	// -30 gives 170, clamped to the allowed range; when clamping leaves the
	                	// height unchanged, drag mode ends.
	                	int newHeight = Interpolator2.clamp((int) dy + currentHeight, minimalHeight, expandedHeight);
	
	                	if (newHeight == headerParams.height) { //reached limit, exiting drag mode
	                		dragging = false;
	                		
	                		if (forwardEvents) {
	                			pendingDownEvent = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_DOWN,
			                			ev.getX(), ev.getY(), 0);
	                		}
	                	} else { //intercepting
	                		headerParams.height = newHeight;
	                		// A zero-height header is made invisible.
	                		header.setVisibility(newHeight==0?View.INVISIBLE:View.VISIBLE);
	                		header.requestLayout();
	                    
	                    
		                   	// Resetting the reference point makes the next dy the movement since
		                   	// this step rather than since the first touch.
		                   	touchDownY = y;
		                   	lastDragDelta = dy;
	                	}
	                	
	                	if (forwardEvents) return true;
	                }
	        	} else {
	        		// A drag starts only when the view is enabled and the touch is below the
	        		// header's bottom edge. The vertical move must reach the touch slop while the
	        		// sideways move stays under twice that, and the header must still be able to
	        		// shrink when moving up or grow when moving down.
	        		if (isEnabled() && y > currentHeight && MathUtils.abs(dy) >= touchSlop && MathUtils.abs(x - touchDownX) < touchSlop * 2 
	        				&& ((dy < 0 && currentHeight > minimalHeight) || (dy > 0 && currentHeight < expandedHeight))) {
	        			dragging = true;
	        			touchDownY = y;
	                	lastDragDelta = dy;
	        			
	        			if (forwardEvents) {
	        				if (pendingDownEvent != null) {
		        				//forget it
			        			pendingDownEvent.recycle();
			        			pendingDownEvent = null;
			        		}
	        				
	        				MotionEvent cancelEvent = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_CANCEL,
	        						ev.getX(), ev.getY(), 0);
	        				super.dispatchTouchEvent(cancelEvent);
	        				cancelEvent.recycle();
	        				return true;
	        			}
	        		}
	        	}
	            break;
	        }
        }
        
        if (forwardEvents && pendingDownEvent != null) {
        	if (action == MotionEvent.ACTION_MOVE) {
    			super.dispatchTouchEvent(pendingDownEvent);
    		}
    		
    		//forget it
			pendingDownEvent.recycle();
			pendingDownEvent = null;
        }
        
        
        // Events not returned above still reach the children through the normal dispatch.
        return super.dispatchTouchEvent(ev);
    }
	
	/**
	 * Animates over 160 ms with deceleration by rewriting the layout height each frame, e.g. from
	 * 200 to 60 at interpolated time .5 gives 130; a height of 0 hides the header.
	 */
	private void animateHeaderHeight(final int endHeight) {
		final int startHeight = header.getHeight();
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				int h = (int)Interpolator2.remap(0, 1, interpolatedTime, startHeight, endHeight);
				headerParams.height = h;
				header.setVisibility(h==0?View.INVISIBLE:View.VISIBLE);
				header.requestLayout();
			}
		};
		anim.setDuration(160);
		anim.setInterpolator(new DecelerateInterpolator());
		
		header.startAnimation(anim);
	}
}
