/*
 * A single action with no arguments and no result, run through perform().
 */
package com.ixneren.photosuite.editor;

public interface DoneCallback {
	void perform();
}
