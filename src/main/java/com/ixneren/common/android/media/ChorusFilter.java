/*
 * Sends each mono sample from the wrapped source through two modulated delay lines that share one
 * array, reads each line with four-point cubic interpolation, and returns the left line's mixed
 * output in a reused buffer. The write position, the current delays and their direction or phase
 * persist between calls, so buffers must be requested in stream order. Length, availability and
 * end of data come straight from the source.
 */
package com.ixneren.common.android.media;

/**
 * Chorus filter
 */
public class ChorusFilter implements AudioSource {
	private AudioSource source;
	private float wetLevel;
	private float leftDelay, rightDelay, leftReadPos, rightReadPos;
	private float rate, depth, baseDelay, delaySpread;
	/**
	 * The next nextBuffer call overwrites this array, so callers must use each returned buffer
	 * first.
	 */
	private short[] output = new short[0x1000];
	private AudioBuffer outputBuffer = new AudioBuffer(output);
	/**
	 * Holds two rings of 0x4000 floats: left starting at index 0 and right at half the array
	 * length, 0x4401.
	 */
	private float[] delayLine = new float[0x8802];
	private int writePos, leftOffset, rightOffset, leftDirection, rightDirection;
	private boolean sineMode;
	private float phase;
	private float minDelay;
	
	
	/**
	 * minDelay becomes the centre delay, maxDelay is added to the right delay's start and used as
	 * the right phase offset, and delayRate becomes the feedback amount depth.
	 */
	public ChorusFilter(AudioSource source, float minDelay, float maxDelay, float wetLevel, float delayRate) {
		this.source = source;
		
		this.wetLevel = wetLevel;
		this.baseDelay = minDelay;
		this.delaySpread = maxDelay;
		this.depth = delayRate;
		this.rightOffset = delayLine.length / 2;

		
		leftDelay = baseDelay;
		rightDelay = baseDelay+delaySpread;
		leftReadPos = leftDelay / sampleRate;
		rightReadPos = rightDelay / sampleRate;
		
		// Half-width of the delay sweep around baseDelay; with minDelay 10 the delays move between
		// 0.1 and 19.9.
		this.minDelay = this.baseDelay - 0.1f;
		sineMode = true;
		phase = 0;
	}

	
	@Override
	public AudioBuffer nextBuffer() {
		AudioBuffer buffer = source.nextBuffer();
		int count = buffer.length;
		// Grows with 100 spare samples when a source buffer is larger, and replaces outputBuffer
		// to match.
		if (count > output.length) {
			output = new short[count + 100];
			outputBuffer = new AudioBuffer(output);
		}
		

		for(int i=0;i<count;i++) { 
			// Scales into [-1, 1), and the same sample feeds both channels.
			float inputL = buffer.samples[i] / 32768.0f;
			float inputR = buffer.samples[i] / 32768.0f;
			float wetSample = processSample(inputL, inputR);
			output[i] = (short)(wetSample*32768f);			
		}
		
		outputBuffer.setLength(count);
		
		return outputBuffer;
	}

	@Override
	public int getAvailable() {
		return source.getAvailable();
	}

	@Override
	public boolean hasEnded() {
		return source.hasEnded();
	}
	
	public void close() {
		source.close();
	}

	private float processSample(float left, float right) {
		float in;
		float readPos;
		int index;
		
		//left chorus
		readPos = writePos - leftReadPos;
		if (readPos<0) {
			readPos+=(double)0x4000;
		}

		index = (int)(readPos);
		int index0 = index - 1;
		int index1 = index + 0;
		int index2 = index + 1;
		int index3 = index + 2;
		// Neighbours wrap within the ring, so the taps s0 to s3 around readPos stay inside it.
		if (index0<0) index0=0x3FFF;
		if (index2>=0x4000) index2=0;
		if (index3>=0x4000) index3=0;
		
		float s0 = delayLine[index0+leftOffset];
		float s1 = delayLine[index1+leftOffset];
		float s2 = delayLine[index2+leftOffset];
		float s3 = delayLine[index3+leftOffset];
		// x is the fraction from s1 toward s2, between 0 and 1.
		float x = readPos-index1;
		
		//cubic interpolation
		in = ((((s3 - s0) * 0.5f + (s1 - s2) * 1.5f) * x + (s0 - 2.5f * s1 + 2.0f * s2 - 0.5f * s3)) * x + 0.5f * (s2 - s0)) * x + s1;

		// The delayed sample times depth is fed back with the dry input, while the output blends
		// dry and delayed signal by wetLevel.
		float leftFeedback = left + in *depth;
		float outL = left * (1-wetLevel) + in*wetLevel;
		
		//right chorus
		readPos = writePos - rightReadPos;
		if (readPos<0) {
			readPos+=(double)0x4000;
		}

		index = (int)(readPos);
		index0 = index - 1;
		index1 = index + 0;
		index2 = index + 1;
		index3 = index + 2;
		if (index0<0) index0=0x3FFF;
		if (index2>=0x4000) index2=0;
		if (index3>=0x4000) index3=0;
		s0 = delayLine[index0+rightOffset];
		s1 = delayLine[index1+rightOffset];
		s2 = delayLine[index2+rightOffset];
		s3 = delayLine[index3+rightOffset];

	    
		x = readPos-index1;

        in = ((((s3 - s0) * 0.5f + (s1 - s2) * 1.5f) * x + (s0 - 2.5f * s1 + 2.0f * s2 - 0.5f * s3)) * x + 0.5f * (s2 - s0)) * x + s1;

		// both channels are read before the delay line is updated
		delayLine[leftOffset+writePos] = leftFeedback;
		delayLine[rightOffset+writePos] = right + in *depth;
		float outR = right * (1 - wetLevel) + in*wetLevel;
		
		
		//advance
		writePos++;
		if (writePos>=0x4000)
			writePos = 0;
		
		
		// With sineMode set, both delays move by rate each sample and turn around at baseDelay
		// plus or minus minDelay; otherwise they follow a sine of phase, with the right one offset
		// by delaySpread radians.
		if (sineMode) {
			//update delays
			if (leftDirection!=0)
				leftDelay += rate;
			else
				leftDelay -= rate;
			if (rightDirection!=0)
				rightDelay += rate;
			else
				rightDelay -= rate;
	
			if (leftDelay >= baseDelay+minDelay) leftDirection = 0;
			if (rightDelay >= baseDelay+minDelay) rightDirection = 0;			
			if (leftDelay <= baseDelay-minDelay) leftDirection = 1;
			if (rightDelay <= baseDelay-minDelay) rightDirection = 1;
		} else {
			//sine
			leftDelay = baseDelay + minDelay * (float)Math.sin(phase);
			rightDelay = baseDelay + minDelay * (float)Math.sin(phase+delaySpread);			

			
			phase+= rate;
			if (phase > 6.2831855f) {
				phase = 0;
			}
		}
		
		// Converts milliseconds to samples; 10 ms at 22050 Hz is 220.5 samples.
		leftReadPos = leftDelay / 1000.0f * sampleRate;
		rightReadPos = rightDelay / 1000.0f * sampleRate;
		
		return outL;
		
	}
}
