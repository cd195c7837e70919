package com.ixneren.common.android;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MediaScanner {

	private static final String TAG = MediaScanner.class.getSimpleName();

	/**
	 * Blocking call to scan the media and return the uri of the scanned file's database entry.
	 * Returns as soon as the new entry is made or when timeout has been reached.
	 */
	public static Uri scanFile(Context context, String fileToScan, long timeoutMillis) {
		// A new instance per call keeps the lock and result separate between scans.
		MediaScanner scanner = new MediaScanner(context);
		return scanner.scanAndAwait(fileToScan, timeoutMillis);
	}
	
	private Context context;
	private MediaScanner(Context context) {
		this.context = context;
	}
	
	Lock lock = new ReentrantLock();
	Uri scannedUri;
	
	

	private Uri scanAndAwait(String fileToScan, long timeoutMillis) {

		final Condition condition = lock.newCondition();

		Logger2.logError(TAG,"Requesting scan of: " + fileToScan);
		long startTime = System.currentTimeMillis();
		// held before requesting the scan so an early completion signal is not lost
		lock.lock();
		// The callback runs on another thread; it can take the lock because await releases it
		// while waiting.
		MediaScannerConnection.scanFile(context, new String[] {fileToScan}, null, new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
				lock.lock();
				scannedUri=uri;

				condition.signal();
				lock.unlock();
			}
		});

		try {
			// Returns null on timeout or interruption; even on success the value is whatever uri
			// the scanner reported, which can be null.
			if (condition.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
				Logger2.logError(TAG,"scan complete in: " + String.valueOf(System.currentTimeMillis() - startTime) + " uri: " + scannedUri);
			} else {
				Logger2.logError(TAG,"MediaScanner did not return within timeout of: " + timeoutMillis);
				return null;
	        }
		} catch (InterruptedException e) {
			Logger2.logError(TAG, "MediaScanner interrupted");
			return null;
        } finally {
        	// Releases the lock taken before the scan request on every path.
        	lock.unlock();
        }
		
		return scannedUri;
	}
}
