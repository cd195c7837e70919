/*
 * Covers the activity's content view with a dimmed full-screen layer holding either an inflated
 * layout or a custom view, and removes it on a tap or on a close button. show builds the layer and
 * fades it in; dismissOverlay fades it out and notifies the listener. The container field tells
 * both methods and isShowing whether an overlay is currently up.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.ixneren.lib.ui.res.IdRes;

/**
 * Onboarding screen
 */
public class OnboardOverlay extends Overlay {
	private FrameLayout container;
	/**
	 * Takes precedence over customView when non-zero.
	 */
	private int layoutResId = 0;
	private View customView = null;
	long shownTime = 0;
	
	public OnboardOverlay(Activity activity) {
		super(activity);
	}
	
	public void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}
	
	public void setCustomView(View customView) {
		this.customView = customView;
	}
	
	@Override
	public void show() {
		// Does nothing when already showing, or when neither a layout nor a custom view was set.
		if (container != null || (layoutResId == 0 && customView == null)) {
			return;
		}
		final Activity activity = getActivity();
		final ViewGroup rootView = ActivityViews.getContentGroup(activity);
		
		if (rootView == null) {
			// With no content group to attach to, the listener is told of success though nothing
			// was shown.
			notifyListener(true);
			return;
		}
		container = new FrameLayout(activity);
		container.setBackgroundColor(0xd0000000);
		container.setKeepScreenOn(true);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View viewToShow;
		if (layoutResId != 0) {
			viewToShow = activity.getLayoutInflater().inflate(layoutResId, container, false);
		} else {
			viewToShow = customView;
		}
		
		if (viewToShow == null) {
			// Clearing container keeps isShowing false and lets a later show try again.
			container = null;
			return;
		} 
		
		container.addView(viewToShow);
		rootView.addView(container, layoutParams);
		shownTime = System.currentTimeMillis();

		FontManager.getInstance().applyTo(viewToShow, "onboard");

		container.setClickable(true);
		View closeBtn = viewToShow.findViewById(IdRes.overlay_tip_close);
		if (closeBtn  == null) {
			// Without a close button, any touch dismisses, but only once 600 ms have passed since
			// showing, which is the fade-in length, so a touch during the fade is swallowed.
			// Returning true keeps touches from reaching views below.
			container.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
                    if (System.currentTimeMillis() - shownTime > 600) {
                        dismissOverlay(true);
                    }
					return true;
				}
			});
		} else {
			closeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissOverlay(true);
				}
			});
		}

		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(600);
		container.startAnimation(alphaAnimation);
	}
	
	@Override
	protected void dismissOverlay(boolean success) {
		if (container != null) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
			alphaAnimation.setDuration(200);
			container.startAnimation(alphaAnimation);
			
			// Captured because container is cleared right away; the view is detached when the 200
			// ms fade-out ends.
			final FrameLayout fadingView = container;
			container.postDelayed(new Runnable() {

				@Override
				public void run() {
					final ViewGroup p = (ViewGroup) fadingView.getParent();
					p.removeView(fadingView);
				}
			}, 200);
			
			// Cleared before the delayed removal so isShowing turns false at once and a second
			// dismiss does not notify again.
			container = null;
			notifyListener(success);
			
		}
	}
	
	@Override
	public boolean isShowing() {
		return container != null;
	}

}
