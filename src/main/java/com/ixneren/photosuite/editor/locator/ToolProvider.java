/*
 * Indexed set of tools: getCount gives the size, and each index yields a display name (which needs
 * a Context) and a DiscoverPage.
 */
package com.ixneren.photosuite.editor.locator;

import android.content.Context;

import com.ixneren.photosuite.editor.DiscoverPage;

public interface ToolProvider {
	int getCount();
	String getToolName(Context c, int index);
	DiscoverPage getTool(int index);

}
