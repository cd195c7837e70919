package com.ixneren.photosuite.editor.locator;

import com.ixneren.photosuite.editor.EditorItemInfo;
import com.ixneren.photosuite.editor.plugin.PluginManager;

/**
 * Effect list and selection. PluginManager registers itself here through setPluginManager.
 */
public interface EffectsProvider {
	EditorItemInfo[] getEffects();
	int[] getEffectIds();
	int getEffectCount();
	void setPluginManager(PluginManager pm);
	int getSelectedIndex();
}
