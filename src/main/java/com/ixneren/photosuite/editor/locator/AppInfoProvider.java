/*
 * Supplies an app's name and id as strings.
 */
package com.ixneren.photosuite.editor.locator;

public interface AppInfoProvider {
	String getName();
	String getId();
}
