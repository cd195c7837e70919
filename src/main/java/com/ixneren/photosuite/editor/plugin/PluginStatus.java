package com.ixneren.photosuite.editor.plugin;

public enum PluginStatus {
	/**
	 * PluginManager.checkPlugin returns only OK or NO_SUCH_PLUGIN.
	 */
	OK, NO_SUCH_PLUGIN, EMPTY_LAYER_NOT_SUPPORTED
}
