package com.cyleno.common.android;

import com.cyleno.CyleNo;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds development flags and the list of test devices.
 */
public class TestDeviceConfig {

	public static boolean enabled = false;
	/**
	 * Computed once, when the class loads; later changes to enabled do not update it.
	 */
	public static boolean disabled = !enabled;

	/**
	 * hashes of test devices
	 */
	private static Set testDeviceHashes = new HashSet<String>();
	static {
		testDeviceHashes.add("9PKE6N0S9SN3VJJOCC7N0W");
		testDeviceHashes.add("XUK+Q5NYKDKKTLVA7OSU+G");
	}

	public static boolean isTestDevice() {
		// Always false while enabled is false, whatever the device hash.
		return enabled && testDeviceHashes.contains(CyleNo.getDeviceHash());
	}
}
