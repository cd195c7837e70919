package com.ixneren.photosuite.editor.locator;

public class ExtraLocator {
	private static ExtraProvider extra;
	
	/**
	 * Returns the static extra field, which is null unless assigned.
	 */
	public static ExtraProvider getExtra() {
		return extra;
	}

	public static void setExtra(ExtraProvider extra) {
		ExtraLocator.extra = extra;
	}
}
