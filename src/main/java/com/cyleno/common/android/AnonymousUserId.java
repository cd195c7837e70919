package com.cyleno.common.android;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds an anonymous user id taken from the advertising id, or a generated fallback.
 */
public class AnonymousUserId {

	private static final String TAG = AnonymousUserId.class.getSimpleName();
	/**
	 * Null until the background fetch completes; it is written from that thread, hence the
	 * AtomicReference.
	 */
	private static AtomicReference<String> userId = new AtomicReference<String>(null);
	
	public static void fetchAdvertisingId(Context context) {
		// Returns at once; the id is set later from a new thread.
		new AdvertisingIdFetcher(context).start();
	}
	
	static void setUserId(String advertisingId) {
		Logger.debug("setting anonymous user id: " + advertisingId);
		userId.set(advertisingId);
	}
	
}
