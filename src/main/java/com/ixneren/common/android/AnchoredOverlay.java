/*
 * Places a floating overlay view inside a FrameLayout, positioned by margins relative to an anchor
 * view, and animates it in, out and between spots. The constructor adds the view to the container
 * and hooks a one-shot layout listener. positionAt stores the alignment and offsets, and once the
 * container has a size it turns them into left and top margins. reposition replays the stored
 * values, so the first layout pass and later callers reuse the same placement. show and hide
 * toggle visibility and run grow or shrink animations around the view's centre.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.ixneren.resources.android.ui.Dimens;

/**
 * Helper class for adding an 'anchored overlay' (e.g.: FAB) to an {@link Activity}. 
 */
public class AnchoredOverlay {
	private static Interpolator decelerateInterpolator = new DecelerateInterpolator();
	private static Interpolator accelerateInterpolator = new AccelerateInterpolator();

	private FrameLayout container;
	OverlayView view;
	OnClickListener clickListener = null;
	
	private Handler handler = new Handler();
	
	private View anchorView = null;
	
	private HorizontalAlignment horizontalAlignment = HorizontalAlignment.INNER_RIGHT;
	private VerticalAlignment verticalAlignment = VerticalAlignment.INNER_BOTTOM;
	
	/**
	 * -1000 is the 'not given' marker, which positionAt replaces with edgeDistance; the replaced
	 * value is what later reposition calls reuse.
	 */
	private int horizontalOffset = - 1000;
	private int verticalOffset = - 1000;
	
	int smallSize;
	private int largeSize;
	private int margin;
	private int edgeDistance;
	
	/**
	 * Side of the whole overlay box in pixels: the 56dp body plus margin on each side, so half of
	 * it is the distance from the box edge to its centre.
	 */
	int overlaySize;
	
	private boolean compact = false;
	
	private int[] anchorLocation = new int[2];
	
	public AnchoredOverlay(Activity activity, FrameLayout container) {
		this.smallSize = (int)DensityUtils.dpToPx(activity, 28);
		this.largeSize = (int)DensityUtils.dpToPx(activity, 20);
		this.margin = (int)DensityUtils.dpToPx(activity, 8);
		this.overlaySize = margin*2 + (int)DensityUtils.dpToPx(activity, 56);
		edgeDistance = activity.getResources().getDimensionPixelOffset(Dimens.fab_edge_distance);

		this.container = container;
		// A null container means the overlay sits in the activity's content frame.
		if (this.container == null) {
			this.container = (FrameLayout)activity.findViewById(android.R.id.content);
		}
		
		view = new OverlayView(this, activity);
		view.setVisibility(View.INVISIBLE);
		// Runs once after the first layout. positionAt returns early while the container has no
		// size, so the placement stored before that is applied here, and a show() made before
		// layout gets its grow animation now.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {			
			@Override
			public void onGlobalLayout() {
				//noinspection deprecation
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			    reposition();
			    if (view.getVisibility() == View.VISIBLE) {
			    	animateIn();
			    }
			}
		});
		this.container.addView(view);
		
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});

		if (ThemeColors.hasAccentColor(activity)) {
			setIconResource(ThemeColors.getAccentColor(activity));
		}
	}
	
	public void reposition() {
		positionAt(anchorView, horizontalAlignment, horizontalOffset, verticalAlignment, verticalOffset);
	}
	
	public void setIconResource(int imageResource) {
		int iconBackgroundResource = ThemeColors.shadeColor(imageResource);
		setIconPadding(imageResource, iconBackgroundResource);
	}
	
	public void setIconPadding(int iconBackgroundResource, int imageResource) {
		 view.setColors(iconBackgroundResource, imageResource);
	}
	
	public void setIconDrawableResource(int resId) {
		view.setIconDrawable(view.getContext().getResources().getDrawable(resId));
	}

	public void setEnabled(boolean enabled) {
	    view.setEnabled(enabled);
	}
	
	public boolean isShowing() {
		return view.getVisibility() == View.VISIBLE;
	}

	public void show() {
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			view.setEnabled(true);
			
			// Before layout the view's size is unknown, so the animation is left to the layout
			// listener.
			if (container.getWidth() != 0 && container.getHeight() != 0) {
				animateIn();
			}
		}
	}
	
	final void animateIn() {
	    // Grows from zero to full scale around the view's centre over 250 ms.
	    final ScaleAnimation growAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
	      view.getWidth() / 2, view.getHeight() / 2);
	    growAnim.setDuration(250);
	    growAnim.setInterpolator(decelerateInterpolator);
	    view.startAnimation(growAnim);
	 }

	/**
	 * Hides the overlay view with a "collapsing" animation.
	 */
	public void hide() {
		// Cancels any pending showRunnable before hiding.
		handler.removeCallbacks(showRunnable);
	    if (view.getVisibility() == View.VISIBLE) {
	    	view.setEnabled(false);
	    	view.setVisibility(View.GONE);
		    final ScaleAnimation shrinkAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
	    	        view.getWidth() / 2, view.getHeight() / 2);
		    shrinkAnim.setDuration(200);
		    shrinkAnim.setInterpolator(accelerateInterpolator);
		    view.startAnimation(shrinkAnim);

	    }
	}
	  
	private Runnable showRunnable = new Runnable() {
	    @Override
	    public void run() {
	      show();
	    }
	};
	
	public void setCompact(boolean compact) {
		if (this.compact != compact) {
		    this.compact = compact;
		    int iconSizeDp = compact ? largeSize : smallSize; 
		    view.setIconSize(iconSizeDp);
	    }
	}

	public void positionAt(View anchorView, HorizontalAlignment horizontalAlignment, int horizontalOffset, VerticalAlignment verticalAlignment, int verticalOffset) {
		this.anchorView = anchorView;
		this.horizontalAlignment = horizontalAlignment;
		this.horizontalOffset = horizontalOffset;
		this.verticalAlignment = verticalAlignment;
		this.verticalOffset = verticalOffset;

		// The arguments are stored before this check, so a call made before layout is replayed by
		// the layout listener.
		if (container.getWidth() == 0 || container.getHeight() == 0) {
			return;
		}

		FrameLayout.LayoutParams oldLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		int oldLeftMargin = oldLayoutParams.leftMargin;
		int oldTopMargin = oldLayoutParams.topMargin;
		
		// Only the local variable falls back to the container; the stored field stays null, so
		// reposition keeps following the container's current bounds.
		if (anchorView == null) {
			anchorView = container;
		}
		
		// anchorLocation is reused as scratch for both the anchor and the container.
		anchorView.getLocationInWindow(anchorLocation);
		int anchorViewX = anchorLocation[0];
		int anchorViewY = anchorLocation[1];
		
		int anchorViewWidth = anchorView.getWidth();
		int anchorViewHeight = anchorView.getHeight();
		
		container.getLocationInWindow(anchorLocation);
		int containerLeft = anchorLocation[0];
		int containerTop = anchorLocation[1];
		 
		int xInWindow = 0;
		int yInWindow = 0;

		if (this.horizontalOffset == -1000) {
			this.horizontalOffset = edgeDistance;
		}
		if (this.verticalOffset == -1000) {
			this.verticalOffset = edgeDistance;
		}
		
		// Each case computes where the overlay's centre goes in window coordinates: inner cases
		// keep it inside the anchor, outer ones outside, and the CENTER_ON cases sit it on an
		// anchor edge. Example at density 1 gives margin 8, overlaySize 72 and half 36;
		// INNER_RIGHT with an anchor at x 0, width 400 and offset 16 gives 0 + 400 - 36 + 8 - 16 =
		// 356.
		int half = overlaySize / 2;
		switch (horizontalAlignment) {
			case INNER_LEFT:
				xInWindow = anchorViewX + half - margin + this.horizontalOffset;
				break;
			case INNER_RIGHT:
				xInWindow = anchorViewX + anchorViewWidth - half + margin - this.horizontalOffset;
				break;
			case OUTER_LEFT:
				xInWindow = anchorViewX - half + margin - this.horizontalOffset;
				break;
			case OUTER_RIGHT:
				xInWindow = anchorViewX + anchorViewWidth + half - margin + this.horizontalOffset;
				break;
			case CENTER_ON_LEFT:
				xInWindow = anchorViewX + this.horizontalOffset;
				break;
			case CENTER_ON_RIGHT:
				xInWindow = anchorViewX + anchorViewWidth - this.horizontalOffset;
				break;
			case CENTER:
				xInWindow = anchorViewX + anchorViewWidth/2;
				break;
		}
		switch (verticalAlignment) {
			case INNER_TOP:
				yInWindow = anchorViewY + half - margin + this.verticalOffset;
				break;
			case INNER_BOTTOM:
				yInWindow = anchorViewY + anchorViewHeight - half + margin - this.verticalOffset;
				break;
			case OUTER_TOP:
				yInWindow = anchorViewY - half + margin - this.verticalOffset;
				break;
			case OUTER_BOTTOM:
				yInWindow = anchorViewY + anchorViewHeight + half - margin + this.verticalOffset;
				break;
			case CENTER_ON_TOP:
				yInWindow = anchorViewY + this.verticalOffset;
				break;
			case CENTER_ON_BOTTOM:
				yInWindow = anchorViewY + anchorViewHeight - this.verticalOffset;
				break;
			case CENTER:
				yInWindow = anchorViewY + anchorViewHeight/2;
				break;
		}
		// Margins are relative to the container, so its window position is subtracted.
		int xInContainer = xInWindow - containerLeft;
		int yInContainer = yInWindow - containerTop;
		
		// Margins place the box's top-left corner half a box before the centre. Continuing the
		// example with the container at x 0, leftMargin is 356 - 36 = 320, so a box overlaySize
		// wide ends at 392 and its body, inset by 8, ends at 384, which is 16 from the anchor's
		// right edge.
		int newLeftMargin = xInContainer - half;
		int newTopMargin = yInContainer - half;
		oldLayoutParams.leftMargin = newLeftMargin;
		oldLayoutParams.topMargin = newTopMargin;
		// Makes topMargin count from the container's top.
		oldLayoutParams.gravity = Gravity.TOP; 
		view.requestLayout();
		
		if (view.getVisibility() == View.VISIBLE) {
			if (newLeftMargin != oldLeftMargin || newTopMargin != oldTopMargin) {
				// The layout params already hold the new place, so the slide starts at the old
				// spot, given as a delta from the new one, and ends at zero.
				Animation a = new TranslateAnimation(oldLeftMargin - newLeftMargin, 0, oldTopMargin - newTopMargin, 0);
				a.setDuration(200);
				a.setInterpolator(decelerateInterpolator);
				view.startAnimation(a);
			}
		}
	}
	
	public void setOnClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
