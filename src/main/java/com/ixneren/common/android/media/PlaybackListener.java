package com.ixneren.common.android.media;

/**
 * Listener interface to be notified when playback actually starts and stops.
 */
public interface PlaybackListener {
	
	public void onStart();
	public void onStop();

}
