package com.ixneren.common.android.media;

/**
 * Used as a return type for AudioSources
 */
public class AudioBuffer {
	short[] samples;
	int length;
	
	public AudioBuffer(short [] samples) {
		this.samples = samples;
	}

	public AudioBuffer(short [] samples, int length) {
		this.samples = samples;
		this.length = length;
	}
	
	public void setLength(int length) {
		this.length = length;
	}
	
	public short[] getSamples() {
		return samples;
	}
	
	/**
	 * @return the number of valid samples in the buffer
	 */
	public int getLength() {
		return length;
	}
}
