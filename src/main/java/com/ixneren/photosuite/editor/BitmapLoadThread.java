package com.ixneren.photosuite.editor;

import android.graphics.Bitmap;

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
	private final String sourcePath;
	private BitmapLoadListener callback = null;
	
	public BitmapLoadThread(BitmapLoader owner, BitmapLoadListener bitmapLoadListener) {
		super();
		this.owner = owner;
		sourcePath = owner.sourcePath;
		callback = bitmapLoadListener;
	}

	@Override
	public void run() {
		try {
			// The finally block clears the flag on every path, including the early return after a
			// raw read.
			setLoading(true);
	
			// Paths ending in "rbf" are read whole through BitmapFiles; other paths are decoded
			// with a computed sample size.
			if (sourcePath.endsWith("rbf")) {
				try {
					Stopwatch timer = Stopwatch.start("load raw");
					setBitmap(BitmapFiles.read(sourcePath));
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
				setBitmap(dpi.getBitmap());
				notifyResult(null);
			} else {
				notifyResult(new IOException("Can't load bitmap"));
			}		
		} finally {
	        setLoading(false);
		}
	}

	/**
	 * Only the owner's newest load writes to it, so an older one that ends later leaves the newer
	 * bitmap and flag alone.
	 */
	private void setBitmap(Bitmap bitmap) {
		synchronized (owner) {
			if (owner.loadThread == this) {
				owner.bitmap = bitmap;
			}
		}
	}

	private void setLoading(boolean loading) {
		synchronized (owner) {
			if (owner.loadThread == this) {
				owner.loading = loading;
			}
		}
	}

	/**
	 * With no callback, the result is visible only through the owner's fields. A load that a later
	 * one replaced tells its listener nothing.
	 */
	private void notifyResult(Throwable error) {
		if (callback != null && owner.loadThread == this) {
        	if (error == null) {
        		callback.onLoaded();
        	} else {
        		callback.onError(error);
        	}
        }
	}
}
