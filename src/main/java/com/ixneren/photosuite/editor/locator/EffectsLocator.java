/*
 * Static holder for the EffectsProvider. PluginManager's constructor reads it, so it must be set
 * before then.
 */
package com.ixneren.photosuite.editor.locator;

public class EffectsLocator {
	private static EffectsProvider effects;
	
	public static EffectsProvider getEffects() {
		return effects;
	}

	public static void setEffects(EffectsProvider effects) {
		EffectsLocator.effects = effects;
	}
}
