package com.cyleno.common.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class AndroidUtils {
	
	private static Boolean cached = null;

	/**
	 * Returns the index whose cumulative weight range contains the given value,
	 * or the last index if no range does.
	 * @param chance value to look up in the cumulative ranges
	 * @param probRanges weight of each index
	 */
	public static int pickWeightedIndex(Context context, int chance, int[] probRanges) {
		// The ranges are half-open and back to back. For example, weights {30, 50, 20} map chance
		// 0-29 to 0, 30-79 to 1 and 80-99 to 2.
		int currentMax = 0;
		int currentMin = 0;
		for (int i = 0; i < probRanges.length; i++) {
			currentMax += probRanges[i];
			
			if (chance >= currentMin && chance < currentMax) {
				return i;
			} else {
				currentMin = currentMax;
			}
		}
		Logger.error("Weights do not sum up?");
		// An out-of-range chance, including a negative one, gets the last index; an empty array
		// gives -1.
		return probRanges.length - 1;
	}
    
    /**
     * Returns the package name, or an empty string if it cannot be read.
     */
    public static String getPackageName(Context context) {
		String packageName;
		try {
            packageName = context.getPackageName();
		} catch (Throwable e) {
			packageName = "";
		}
		return packageName;
	}

	@SuppressLint("NewApi")
	public static boolean isActivityDestroyed(Activity activity) {
		// isDestroyed exists only from API 17; older versions check isFinishing alone.
		return activity.isFinishing() ||
				(Build.VERSION.SDK_INT >=17 && activity.isDestroyed());
	}

	public static boolean hasPermission(Context context, String permission) {
		try {
			// Checks the permissions requested in the manifest, not whether they were granted at
			// runtime.
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			final String[] requestedPermissions = packageInfo.requestedPermissions;
			if (requestedPermissions != null) {
				for (String p : requestedPermissions) {
					if (p.equals(permission)) {
						return true;
					}
				}
			}
		} catch (Throwable t) {
			// Any failure to read the package info counts as not having the permission.
			Logger.debugValue(false);
		}
		Logger.debug("no permission: " + permission);
		return false;
	}

	/**
	 * Returns the app version code, or 0 if it cannot be read.
	 */
    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(context), 0);
            code = info.versionCode;
        } catch (Throwable t) {
            code = 0;
        }

        return code;
    }
	
    public static String getAndroidId(Context context) {
		// Settings.Secure.getString can return null.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
