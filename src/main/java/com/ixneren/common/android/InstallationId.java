/*
 * Supplies a random per-installation id. The id is read from private preferences, or created and
 * saved on first use, and then cached in a static field for the rest of the process.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyleno.common.android.CharacterSet;
import com.cyleno.common.android.RandomStringGenerator;

public class InstallationId {
	private static final String TAG = InstallationId.class.getSimpleName();
	private static String cachedId = null;
	
	private static void loadOrCreateId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("installation", Context.MODE_PRIVATE);
		String id =  prefs.getString("k", null);
		// No stored id: a 10-character alphanumeric one is generated and written with apply(),
		// which saves asynchronously, so later launches read the same value.
		if (id == null) {
			id = RandomStringGenerator.generate(CharacterSet.ALPHANUMERIC ,10);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("k", id);
			editor.apply();
		}
		
		cachedId = id;
		Logger2.logError(TAG, "Installation id: " + (cachedId));
	}
	
	public static String getId(Context context) {
		if (cachedId == null) {
			loadOrCreateId(context);
		}
		return cachedId;
	}

}
