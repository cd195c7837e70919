/*
 * States that PcmAudioRecorder checks and sets; prepare accepts created or stopped.
 */
package com.ixneren.common.android.media;

public enum RecorderState {
	created,
	prepared,
	recording,
	stopped
}
