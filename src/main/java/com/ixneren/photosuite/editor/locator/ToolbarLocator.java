/*
 * Holds a static ToolbarProvider and asks it for the controller on every getToolbar call.
 * setToolbarProvider must run first, or that call throws NullPointerException.
 */
package com.ixneren.photosuite.editor.locator;

public class ToolbarLocator {
	private static ToolbarProvider toolbarProvider;
	
	public static ToolbarController getToolbar() {
		return toolbarProvider.getToolbar();
	}

	public static void setToolbarProvider(ToolbarProvider toolbarProvider) {
		ToolbarLocator.toolbarProvider = toolbarProvider;
	}
}
