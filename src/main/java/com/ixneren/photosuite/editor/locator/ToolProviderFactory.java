/*
 * Produces a ToolProvider on each call to getProvider.
 */
package com.ixneren.photosuite.editor.locator;

public interface ToolProviderFactory {
	ToolProvider getProvider();
}
