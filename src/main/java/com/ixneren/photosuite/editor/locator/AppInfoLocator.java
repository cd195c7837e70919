/*
 * Holds a static AppInfoProvider and returns it from getAppInfo.
 */
package com.ixneren.photosuite.editor.locator;

public class AppInfoLocator {
	private static AppInfoProvider appInfo;
	
	public static AppInfoProvider getAppInfo() {
		return appInfo;
	}
}
