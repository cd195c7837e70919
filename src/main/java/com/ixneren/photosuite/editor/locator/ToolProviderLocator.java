package com.ixneren.photosuite.editor.locator;

/**
 * Holds a static ToolProviderFactory and asks it afresh on every getToolProvider call.
 * setToolProviders must run first, or that call throws NullPointerException.
 */
public class ToolProviderLocator {
	private static ToolProviderFactory toolProviders;
	
	public static ToolProvider getToolProvider() {
		return toolProviders.getProvider();
	}

	public static void setToolProviders(ToolProviderFactory toolProviders) {
		ToolProviderLocator.toolProviders = toolProviders;
	}
}
