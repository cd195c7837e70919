package com.ixneren.photosuite.editor.locator;

import com.ixneren.photosuite.editor.EditorItemInfo;
import com.ixneren.photosuite.editor.plugin.PluginManager;

/**
 * The editor's toolbar: its items, their colours, the icon tint and the click sound. PluginManager
 * registers itself here through setPluginManager, which registers the plugins the items name.
 */
public interface EffectsProvider {
	EditorItemInfo[] getToolbarItems();
	int[] getToolbarColors();
	int getToolbarTint();
	void setPluginManager(PluginManager pm);
	int getAccentColor();
}
