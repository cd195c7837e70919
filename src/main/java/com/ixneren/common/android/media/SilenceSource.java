/*
 * Produces a fixed number of zero samples in chunks of at most 1024, all sharing one static zero
 * array.
 */
package com.ixneren.common.android.media;

public class SilenceSource implements AudioSource {

	public static final int defaultRate = AudioUtils.getSampleRate(); // A one second silence  
	
	private static int chunkSize = 1024;
	private static final short[] silence = new short[chunkSize];
	
	int rate = 0;
	int remaining = 0;
	
	private AudioBuffer chunk = new AudioBuffer(silence);
	
	public SilenceSource(int lengthMilliSec) {
		rate = lengthMilliSec;
		// The field named rate holds milliseconds and remaining counts samples, so 1000 ms at a
		// rate of 44100 is 44100 samples: 43 full chunks, then 68.
		remaining = (AudioUtils.getSampleRate() * rate) / 1000;
	}
	
	@Override
	public AudioBuffer nextBuffer() {
		if (remaining >= chunkSize) {
			chunk.setLength(chunkSize);
			remaining -= chunkSize;
		} else {
			chunk.setLength(remaining);
			remaining = 0;
		}
		return chunk;
	}
	
	@Override
	public int getAvailable() {
		return rate;
	}

	@Override
	public boolean hasEnded() {
		return remaining<=0;
	}

	@Override
	public void close() {
		remaining = 0;
	}

}
