/*
 * Static build and device flags. isTestDevice, isDeviceTest, isDebugMode and isTestBuild all
 * return TestDeviceConfig.isTestDevice, so they are true or false together; AnalyticsTracker reads
 * isDebugMode to switch to dry run.
 */
package com.cyleno.common.android;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BuildFlags {

	private static final String TAG = BuildFlags.class.getSimpleName();

	private static final Set blockedVendors = new HashSet<String>(
			Arrays.asList(new String[]{"amazon", "facebook"}));

	public static boolean isAdsBlocked() {
		if (isDeviceTest()) {
			return false;
		}
		return false;
	}

	public static boolean isTestDevice() {
		return TestDeviceConfig.isTestDevice();
	}

	public static boolean isAnalyticsBlocked() {
		if (isDeviceTest()) {
			return false;
		}
		return false;
	}

	public static boolean isDeviceTest() {
		return TestDeviceConfig.isTestDevice();
	}

	/**
	 * Debug mode follows the device check, not a build type, so it holds only when the config is
	 * enabled on a listed device.
	 */
	public static boolean isDebugMode() {
		return TestDeviceConfig.isTestDevice();
	}

	public static boolean isTestBuild() {

		return TestDeviceConfig.isTestDevice();
	}

	public static boolean isPrivacyRestricted() {
		if (isDeviceTest()) {
			return false;
		}
		return false;
	}

}
