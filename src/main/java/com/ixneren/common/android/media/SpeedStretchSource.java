/*
 * Wraps another AudioSource and plays it faster or slower through a SpeedStretcher. Each
 * nextBuffer call feeds one upstream buffer into the stretcher only while fewer than 1024 frames
 * are queued, then reads as many frames as fit into the output buffer.
 */
package com.ixneren.common.android.media;

public class SpeedStretchSource implements AudioSource {
	private short [] buffer = new short[4096];
	
    private AudioSource source;
	private SpeedStretcher stretcher;
	
	private AudioBuffer outBuffer = new AudioBuffer (buffer);
	
	private float speed;
	
	public SpeedStretchSource(AudioSource source, float speed) {
		this.source = source;
		this.speed = speed;
		
		stretcher = SpeedStretcher.create();
		stretcher.setParams(AudioSource.sampleRate, 40, 15, 8);
		stretcher.setRate(speed);
	}

	@Override
	public AudioBuffer nextBuffer() {
		if (stretcher.getOutput().getFrameCount() < 1024) {
			//keep from doing very small calls to .process
			AudioBuffer inBuffer = source.nextBuffer();
			int length = inBuffer.length;
			if (length>buffer.length) {
				buffer = new short[length+100];
				outBuffer = new AudioBuffer(buffer);
			}
			if (length > 0) {
				stretcher.process(inBuffer.samples, length);
			}
		}
		
		int read = stretcher.getOutput().read(outBuffer.samples, outBuffer.samples.length);
		outBuffer.setLength(read);
		return outBuffer;
	}

	@Override
	public int getAvailable() {
		// Duration in milliseconds shrinks by the speed factor: 1000 ms at speed 2 reports 500.
		return (int)(source.getAvailable()/speed);
	}

	@Override
	public boolean hasEnded() {
		return source.hasEnded();
	}

	@Override
	public void close() {
		source.close();
	}

}
