/*
 * Multiplies each valid sample of the wrapped source's buffer in place by a constant and returns
 * that same buffer; all other calls pass through to the source.
 */
package com.ixneren.common.android.media;

public class GainFilter implements AudioSource {
	private AudioSource source;
	private float gain;
	
	/**
	 * @param gain  the multiplier for gain 
	 */
	public GainFilter(AudioSource source, float gain) {
		this.source = source;
		this.gain = gain;
	}
	
	@Override
	public AudioBuffer nextBuffer() {
		AudioBuffer buffer = source.nextBuffer();
		int length = buffer.length;
		
		for (int i=0;i<length;i++) {
			// The product is truncated toward zero and then clamped, so 20000 times 2 gives 32767.
			int val = (int)(buffer.samples[i]*gain);
			if (val>Short.MAX_VALUE) {
				val = Short.MAX_VALUE;
			}
			else if (val<Short.MIN_VALUE) {
				val = Short.MIN_VALUE;
			}
			buffer.samples[i] = (short)val;
		}
		
		return buffer;
	}
	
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
