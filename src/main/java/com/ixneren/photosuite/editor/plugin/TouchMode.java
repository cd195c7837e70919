/*
 * Four modes for how touch input is taken: NONE, SINGLE_FINGER, ALL and BLOCK.
 */
package com.ixneren.photosuite.editor.plugin;

public enum TouchMode {
	NONE,
	SINGLE_FINGER,
	ALL,
	BLOCK,

}
