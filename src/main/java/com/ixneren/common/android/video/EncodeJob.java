/*
 * Renders one image source on its own thread at the job's size, then drops that source's key from
 * the job's loading set.
 */
package com.ixneren.common.android.video;

class EncodeJob extends Thread {
	final MovieFrameRenderer job;
	private ImageSource bitmapSource;
	
	EncodeJob(MovieFrameRenderer job, ImageSource bitmapSource) {
		this.job = job;
		this.bitmapSource = bitmapSource;		
	}
	
	@Override
	public void run() {
		bitmapSource.render(job.context, job.width, job.height);
		// Runs only after render returns, so the key stays in the set while rendering is under
		// way.
		job.loadingKeys.remove(bitmapSource.getKey());
	}
}
