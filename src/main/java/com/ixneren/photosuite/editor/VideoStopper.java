package com.ixneren.photosuite.editor;

import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

/**
 * This class pauses a video and moves it to position 0 as soon as it starts playing.
 */
public class VideoStopper implements Runnable {
	/**
	 * Shared main-looper handler: run re-posts itself on every turn of the main loop until the
	 * video reports playing.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/* package */ VideoStopper(VideoView videoView) {
		this.videoView = videoView;
		videoView.start();
		videoView.resume();		
		
		mainHandler.post(this);
	}
	
	private VideoView videoView;
	
	/**
	 * Clears the view and removes any queued run; after this, a run already queued does nothing.
	 */
	public void release() {
		videoView = null;
		mainHandler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (videoView != null) {
			if (videoView.isPlaying()) {
				videoView.pause();
				videoView.seekTo(0);	
				videoView = null;
			} else {
				mainHandler.post(this);
			}
		} 
	}
}
