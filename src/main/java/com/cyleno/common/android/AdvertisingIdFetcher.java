/*
 * Thread that looks up the advertising id, which the Play services client must not do on the main
 * thread, and hands it to AnonymousUserId; any Throwable during the lookup stores a generated id
 * instead.
 */
package com.cyleno.common.android;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

final class AdvertisingIdFetcher extends Thread {
	
	final Context context;

	AdvertisingIdFetcher(Context context) {

		this.context = context;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
			AnonymousUserId.setUserId(info.getId());
		} catch (Throwable e) {
			AnonymousUserId.setUserId(UserIdGenerator.generate());

		}
	}
}
