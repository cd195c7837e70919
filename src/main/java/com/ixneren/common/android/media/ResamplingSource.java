/*
 * Changes the sample rate of another AudioSource by whole-number factors, repeating each sample to
 * upsample or keeping every Nth sample to decimate. The constructor picks the factor, and
 * nextBuffer pulls one source buffer per call. The result goes into a scratch array that only
 * grows, so each returned buffer is overwritten by the next call.
 */
package com.ixneren.common.android.media;

public class ResamplingSource implements AudioSource {
	private AudioSource source;
	private int decimateBy = 0;
	private int upsampleBy = 0;
	
	private short[] scratch = new short[4096];
	
	public ResamplingSource(AudioSource source, int resamplingRate, int outputRate) {
		this.source = source;
		
		// Only exact integer ratios are used: 44100 to 22050 gives decimateBy 2, while 48000 to
		// 44100 (about 1.09) leaves both factors 0, and buffers then pass through unchanged.
		if (resamplingRate > outputRate)  {
			float r = ((float)resamplingRate)/((float)outputRate);
			if (r == (int) r) {
				decimateBy = (int) r;
			}
		} else if (resamplingRate < outputRate) {
			float r = ((float)outputRate)/((float)resamplingRate);
			if (r == (int) r) {
				upsampleBy = (int) r;
			}
		}
	}
	
	public ResamplingSource(AudioSource source, int newSampleRate) {
		this (source, AudioUtils.getSampleRate(), newSampleRate);
	}

	@Override
	public AudioBuffer nextBuffer() {
		AudioBuffer buffer = source.nextBuffer();
		if (decimateBy == 0 && upsampleBy == 0) {
			return buffer;
		}
		
		int l = buffer.getLength();
		
		if (l == 0) {
			//no need for the length algo below
			return buffer;
		}
		
		int newl;
		if (decimateBy>0) {
			newl = l/decimateBy;
		} else {
			newl = l*upsampleBy;
		}
		
		if (newl > scratch.length) {
			scratch = new short[newl];
		}
		
		short[] sinput = buffer.getSamples();
		
		int j=0;
		if (upsampleBy>0) {
			for(int i=0; i<buffer.getLength(); i++) {
				short s=sinput[i];
				for(int k=0; k<upsampleBy;k++) {
					scratch[j++] = s;
				}
			}
		} else {
			for(int i=0; j<newl; i+=decimateBy) {
				scratch[j++] = sinput[i];
			}
		}
		
		return new AudioBuffer(scratch, newl);
	}

	@Override
	public int getAvailable() {
		// Resampling keeps the duration, which is what this counts.
		return source.getAvailable();
	}

	@Override
	public void close() {
		source.close();
	}

	@Override
	public boolean hasEnded() {
		return source.hasEnded();
	}

}
