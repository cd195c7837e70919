/*
 * Passes the wrapped source's buffers through with every valid sample set to zero in place, so
 * length, availability and end of data stay the same.
 */
package com.ixneren.common.android.media;

public class MuteFilter implements AudioSource {
	private AudioSource source;
	public MuteFilter(AudioSource source) {
		this.source = source;
	}
	
	@Override
	public AudioBuffer nextBuffer() {
		AudioBuffer buffer = source.nextBuffer();
		int length = buffer.length;
		for (int i=0;i<length;i++) {
			buffer.samples[i] = 0;
		}
		
		return buffer;
	}
	
	@Override
	public int getAvailable() {
		return source.getAvailable();
	}
	
	public boolean hasEnded() {
		return source.hasEnded();
	}
	
	public void close() {
		source.close();
	}
}
