/*
 * Two-value flag choosing between animating and not animating.
 */
package com.ixneren.photosuite.editor.plugin;

public enum AnimationMode {
	ANIMATE,
	DONT_ANIMATE
}
