/*
 * Dims the activity content with a TipView that leaves a circular hole over one target view, and
 * optionally adds an OK button. setTarget records the target's screen center and radius, and show
 * adds the views. Dismissal through the button, a touch on TipView, or dismiss starts a fade-out,
 * removes the views and notifies the listener. TipView reads tip and location directly, and calls
 * positionButton once its label and arrow have been built.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.ixneren.library.common.res.LayoutRes;

/**
 * An {@link Overlay} that shows a tip on top of a {@link View}.
 * 
 */
public class TipOverlay extends Overlay {

	TipTarget tip = null;
	/**
	 * Scratch array for getLocationOnScreen, shared with TipView.
	 */
	int[] location = new int[2];
	private TipView overlayView;
	
	private boolean showButton = true;
	private View closeButton = null;
	
	/**
	 * Places the button 4dp below buttonTop and centers it horizontally on centerX. The button is
	 * added invisible in show and only becomes visible here.
	 */
	void positionButton(int buttonTop, int centerX) {
		if (closeButton != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
			lp.topMargin = buttonTop + (int) DensityUtils.dpToPx(closeButton.getContext(), 4);
			lp.leftMargin = centerX - closeButton.getWidth() / 2;
			lp.gravity = Gravity.LEFT;
			closeButton.requestLayout();	
			closeButton.setVisibility(View.VISIBLE);
		}
	}
	
	public TipOverlay(Activity activity) {
		super(activity);
	}

	/**
	 * Set the view to show the tip on.
	 */
	public void setTarget(View v, String text) {			
		// Ignored while the overlay is showing. For example, a 100x60 view at screen (40, 200)
		// gives center (90, 230) and radius 50. A view not yet laid out gives radius 0.
		if (overlayView == null) {
			int w = v.getWidth();
			int h = v.getHeight();
			int rad = Math.max(w, h) / 2;

			v.getLocationOnScreen(location);
			int x = location[0] + w / 2;
			int y = location[1] + h / 2;
			tip = new TipTarget(x, y, rad, text);
		}
	}

	@Override
	public void show() {		
		// Without a target this does nothing. Without a content group nothing is shown, but the
		// listener is told of an animated dismissal.
		if (overlayView == null && tip != null) {
			Activity activity = getActivity();
			ViewGroup cg = ActivityViews.getContentGroup(activity);

			if (cg == null) {
				notifyListener(true);
			} else {
				overlayView = new TipView(this, activity);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				cg.addView(overlayView, lp);
				
				if (showButton) {
					LayoutInflater layoutInflater = activity.getLayoutInflater();
					closeButton = layoutInflater.inflate(LayoutRes.overlay_tip_button_ok, null);
					closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissOverlay(true);
						}
					});
					
					FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					cg.addView(closeButton, lp2);
					closeButton.setVisibility(View.INVISIBLE);
				}
			
				// Starts the fade-in clock. Until TipView finishes fading in, it draws no label
				// and ignores touches.
				overlayView.fadeInStart = System.currentTimeMillis();
			}
		}
	}

	@Override
	protected void dismissOverlay(boolean animated) {
		if (overlayView != null) {
			overlayView.fadeOutStart = System.currentTimeMillis();
			overlayView.invalidate();
			final View view = overlayView;
			// The removal is delayed 150 ms, the length of TipView's fade-out, so the animation
			// can play before the view disappears.
			overlayView.postDelayed(new Runnable() {
				@Override
				public void run() {
					ViewGroup parent = (ViewGroup) view.getParent();
					parent.removeView(view);			
				}					
			}, 150);
			// Clearing the field right away makes isShowing false and turns any further dismiss
			// into a no-op.
			overlayView = null;
			
			if (closeButton != null) {
				// The overlay view is still attached at this point because its removal was only
				// posted, so its parent is the content group that also holds the button.
				ViewGroup parent2 = (ViewGroup) view.getParent();
				parent2.removeView(closeButton);
				closeButton = null;
			}

			notifyListener(animated);
		}
	}

	@Override
	public boolean isShowing() {
		return overlayView != null;
	}	
}
