package com.ixneren.common.android;

/**
 * Receives one callback per dismissal, carrying the animated flag given to dismissOverlay.
 */
public interface DismissListener {
	/**
	 * Called by Overlay when the Overlay in dismissing itself.
	 * @param animated True if the dismission was via animation.
	 */
	public void onDismissed(boolean animated);
}
