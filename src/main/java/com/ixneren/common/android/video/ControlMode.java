/*
 * Modes a control can be in, including no control at all.
 */
package com.ixneren.common.android.video;

enum ControlMode {
	NONE,
	PLAY,
	SHARE,
	SLIDER
}
