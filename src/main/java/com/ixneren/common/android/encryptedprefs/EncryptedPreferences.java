package com.ixneren.common.android.encryptedprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.TextUtils;

public class EncryptedPreferences {
	
	  // Obfuscation key: the first 20 bytes of the string below.
	  static final byte[] key = new byte[20];
	  static {
		  String s = "KEY_PLACEHOLDER_20_BYTES";
		  System.arraycopy(s.getBytes(), 0, key, 0, 20);
	  }
	 
	  private static Obfuscator obfuscator;
	  

	public static ObfuscatedPreferences getPreferences(Context context) {
		return getPreferences(context, null);
	}
	
	public synchronized static ObfuscatedPreferences getPreferences(Context context, String name) {
		if (obfuscator == null) {
			Logger2.logError("EncryptedPreferences", "Creating AES prefs");
			String secret = ActivityViews.getSecret(context);
			obfuscator = new AesObfuscator(key, context.getPackageName(),
					secret);
		}

		SharedPreferences baseSharedPreferences;
		// A null or empty name selects the default preferences, which is what the one-argument
		// overload relies on.
		if (TextUtils.isNullOrEmpty(name)) {
			baseSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		} else {
			baseSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		return new ObfuscatedPreferences(baseSharedPreferences, obfuscator);
	}
}
