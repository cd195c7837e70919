/*
 * Static holder for the PurchaseConfig, set with setExtra and read with getExtra. It is null until
 * set.
 */
package com.ixneren.photosuite.editor.locator;

import com.ixneren.photosuite.editor.config.PurchaseConfig;

public class ExtraLocator {
	private static PurchaseConfig extra;
	
	public static PurchaseConfig getExtra() {
		return extra;
	}

	public static void setExtra(PurchaseConfig extra) {
		ExtraLocator.extra = extra;
	}
}
