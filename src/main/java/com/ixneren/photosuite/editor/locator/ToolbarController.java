package com.ixneren.photosuite.editor.locator;

import com.ixneren.photosuite.editor.EditorFragment;
import com.ixneren.photosuite.editor.plugin.EditorPlugin;

/**
 * Toolbar contract with start and stop hooks and setters for an EditorPlugin and an EditorFragment
 * listener.
 */
public interface ToolbarController {

	void onStart();
	
	void onStop();
	
	void setPlugin(EditorPlugin plugin);
	
	void setListener(EditorFragment f);
}
