/*
 * Registry slot holding a plugin class and its instance, which stays null until
 * PluginManager.getPlugin first creates it.
 */
package com.ixneren.photosuite.editor.plugin;

class PluginEntry {
    Class<? extends EditorPlugin> pluginClass;
    EditorPlugin instance;
}
