package com.ixneren.photosuite.editor;

import com.ixneren.common.Stopwatch;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.DecodedBitmap;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.bitmapcache.BitmapFiles;

import java.io.IOException;

/**
 * Writes the result straight into the owner's fields and calls back on this thread.
 */
class BitmapLoadThread extends Thread {

	final BitmapLoader owner;
	private BitmapLoadListener callback = null;
	
	public BitmapLoadThread(BitmapLoader owner, BitmapLoadListener bitmapLoadListener) {
		super();
		this.owner = owner;
		callback = bitmapLoadListener;
	}

	@Override
	public void run() {
		try {
			// The finally block clears the flag on every path, including the early return after a
			// raw read.
			owner.loading = true;
			String sourcePath = owner.sourcePath;
	
			// Paths ending in "rbf" are read whole through BitmapFiles; other paths are decoded
			// with a computed sample size.
			if (owner.sourcePath.endsWith("rbf")) {
				try {
					Stopwatch timer = Stopwatch.start("load raw");
					owner.bitmap = BitmapFiles.read(owner.sourcePath);
					timer.stop();
					Logger2.logError(BitmapLoader.logTag, timer.toString());
					notifyResult(null);
				} catch (OutOfMemoryError t) {
					notifyResult(t);
				} catch (IOException t) {
					notifyResult(t);
				} catch (Throwable t) {
					Logger.getSink().logError(t);
					notifyResult(t);
				}
				return;
			}
	
			int sampleSize = owner.computeSampleSize(sourcePath);
			DecodedBitmap dpi = BitmapHelper.loadImageFromPath(sourcePath, sampleSize, 2);
			if (dpi != null) {
				owner.bitmap = dpi.getBitmap();
				notifyResult(null);
			} else {
				notifyResult(new IOException("Can't load bitmap"));
			}		
		} finally {
	        owner.loading = false;
		}
	}

	/**
	 * With no callback, the result is visible only through the owner's fields.
	 */
	private void notifyResult(Throwable error) {
		if (callback != null) {
        	if (error == null) {
        		callback.onLoaded();
        	} else {
        		callback.onError(error);
        	}
        }
	}
}
