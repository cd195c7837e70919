/*
 * Returns the ToolbarController on each call to getToolbar.
 */
package com.ixneren.photosuite.editor.locator;

public interface ToolbarProvider {
	ToolbarController getToolbar();

}
