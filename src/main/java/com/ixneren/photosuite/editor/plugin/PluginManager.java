/*
 * Keeps a name-to-plugin registry, creates each plugin on its first lookup and tracks at most one
 * active plugin. activate swaps the active plugin, detaching the previous one from the same
 * secondary toolbar container before attaching the new one. deactivate clears the host's tip and
 * brush-size display. release destroys every created instance and empties the registry. After
 * that, context is null, so lookups return null until plugins are registered again, and any new
 * instance would be initialised with a null context.
 */
package com.ixneren.photosuite.editor.plugin;

import android.content.Context;
import android.view.ViewGroup;

import com.ixneren.photosuite.editor.locator.EffectsLocator;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the editor plugins: activating / deactivating them.
 */

public class PluginManager {
    private EditorPlugin activePlugin = null;
    private PluginHost host;
    private Map<String, PluginEntry> plugins = new HashMap<String, PluginEntry>();
    private Context context;

    public PluginManager(Context context, PluginHost host) {
        this.context = context;
        this.host = host;

        // EffectsLocator must hold a provider before any PluginManager is built, otherwise this
        // line throws NullPointerException.
        EffectsLocator.getEffects().setPluginManager(this);
    }

    public void release() {
        context = null;
        for (PluginEntry pluginEntry : plugins.values()) {
            if (pluginEntry.instance != null) {
                pluginEntry.instance.onDestroy();
                // After onDestroy, the plugin's context and host references are cleared by
                // initialising it with nulls.
                pluginEntry.instance.init(null, null);
                pluginEntry.instance = null;
            }
        }

        plugins.clear();

    }

    /**
     * Makes a plugin class available under the name that toolbar items carry as their title.
     */
    public void registerPlugin(String name, Class<? extends EditorPlugin> pluginClass) {
        PluginEntry entry = new PluginEntry();
        entry.pluginClass = pluginClass;
        // A repeated name replaces the old entry, and the new entry starts with no instance.
        plugins.put(name, entry);
    }

    /**
     * Looking the plugin up creates it if needed, so this check can run a plugin's onCreate. It
     * only returns OK or NO_SUCH_PLUGIN.
     */
    public PluginStatus checkPlugin(String name) {
        EditorPlugin plugin = getPlugin(name);
        if (plugin == null) {
            return PluginStatus.NO_SUCH_PLUGIN;
        }

        return PluginStatus.OK;
    }

    public void activate(String name, ViewGroup toolbarContainerSecondary) {
        // Unknown names and the plugin that is already active leave everything unchanged.
        if (getPlugin(name) != activePlugin && getPlugin(name) != null) {
            deactivate(toolbarContainerSecondary);
            activePlugin = getPlugin(name);

            activePlugin.attachToolbar(toolbarContainerSecondary);
            activePlugin.onActivated();

            host.invalidate();
        }
    }

    public boolean deactivate(ViewGroup toolbarContainerSecondary) {
        boolean removed = false;

        if (null != activePlugin) {
            // The order is onDeactivating, then detachToolbar, then onDeactivated, so the plugin
            // still has its toolbar during the first callback.
            activePlugin.onDeactivating();
            activePlugin.detachToolbar(toolbarContainerSecondary);
            activePlugin.onDeactivated();
            activePlugin = null;
            removed = true;
            host.setTip(null);
            host.setShowBrushSize(false);

            host.invalidate();
        }

        // False when nothing was active.
        return removed;
    }

    public boolean hasActivePlugin() {
        return activePlugin != null;
    }

    EditorPlugin getPlugin(String name) {
        PluginEntry entry = plugins.get(name);
        if (entry == null) {
            return null;
        }
        EditorPlugin plugin = entry.instance;
        if (plugin == null) {
            try {
                // Needs an accessible no-argument constructor. The two checked failures are
                // rethrown as IllegalStateException.
                plugin = entry.pluginClass.newInstance();
            } catch (InstantiationException e) {
                throw new IllegalStateException(e);

            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }

            // The instance is stored only after init and onCreate return, so if either throws, the
            // next lookup builds a fresh instance.
            plugin.init(context, host);
            plugin.onCreate();
            entry.instance = plugin;
        }

        return plugin;
    }

    public EditorPlugin getActivePlugin() {
        return activePlugin;
    }
}
