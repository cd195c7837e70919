package com.ixneren.common.android;

import android.app.Activity;

/**
 * A base class for functional overlays.
 * 
 */
public abstract class Overlay {

	/**
	 * Kept for subclasses to attach views to.
	 */
	private Activity activity;
	private DismissListener listener = null;
	
	public Overlay(Activity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Implementations should do nothing when there is nothing to show or when already showing.
	 */
	public abstract void show();
	
	/**
	 * Dismisses the overlay without animation.
	 */
	public void dismiss() {
		dismissOverlay(false);
	}
	
	/**
	 * Return true if this overlay is currectly showing. 
	 */
	public abstract boolean isShowing();
	
	/**
	 * Dismiss the overlay. If animated is true, the implementation
	 * should animate the overlay dismiss. No anim is dismiss is immediate.
	 */
	protected abstract void dismissOverlay(boolean animated);
	
	/**
	 * Call from dismissOverlay with the parameter you received
	 */
	protected void notifyListener(boolean animated){
		// With no listener this is a no-op, so subclasses can always call it.
		if (listener != null) {
			listener.onDismissed(animated);
		}
	}
	
	/**
	 * Sets the dismiss listener for the overlay. Overrides any previous set listeners.
	 */
	public void setListener(DismissListener dismissListener) {
		// Only one listener is kept; passing null stops further notifications.
		listener = dismissListener;
	}
	
	protected Activity getActivity() {
		return activity;
	}
}
