package com.ixneren.common.android.media;

/**
 * Buffers samples through FIFOs and a low-pass filter around the stretch step; subclasses supply
 * stretch().
 */
abstract public class TimeStretcher {
    /**
     * Extra frames reserved beyond numsamples / rate, so truncation in that division cannot leave
     * too little room.
     */
    private static final float RESERVE = 16.0F;

    private int channels = 1;
    private boolean useTempo = true;
    private float rate = 0;
    
    private SincLowPassFilter correlator;
    
    private SampleFifo inBuffer;
    private SampleFifo midBuffer;
    private SampleFifo outBuffer;
    
	TimeStretcher() {
	    channels = 1;
	    useTempo = true;
	    rate = 0;
	    
	    correlator = new SincLowPassFilter(32);
	    inBuffer = new SampleFifo(channels);
	    midBuffer = new SampleFifo(channels);
	    outBuffer = new SampleFifo(channels);
	}
	
	public static TimeStretcher create() {
		return new LinearTimeStretcher();
	}
	
	/**
	 * Set the rate of speedup/slowdown from 1.0 being normal speed
	 * @param r - the rate to set this to
	 */
	public void setRate(float r) {
	    rate = r;
	    // The cutoff narrows as the rate moves away from 1; e.g. rate 2 and rate 0.5 both give
	    // 0.25.
	    float cutoff = rate > 1.0F ? 0.5F/rate : 0.5F*rate;
	    correlator.setCutoff(cutoff);
	}
	
	/*
	 * Put samples into the input buffer, and stretch some of them out into the output buffer
	 */
	public void process(short [] input,int numsamples) {
	    processInput(input,numsamples);
	}

	public SampleFifo getOutput() {
	    return outBuffer;
	    
	}

	/**
	 * Slowing down: stretch into inBuffer first, then low-pass the stretched frames into
	 * outBuffer.
	 */
	private void processSlow(short [] input,int numsamples) {
	    // With rate below 1 more output than input is produced; e.g. 1000 samples at 0.5 reserve
	    // 2016 frames.
	    int inputNeeded = (int)(numsamples / rate + RESERVE);
	    int cnt = stretchBlock(inBuffer.reserve(inputNeeded),
		    inBuffer.getBuffer(),0,
		    input,numsamples);
	    inBuffer.advance(cnt);

	    cnt = inBuffer.getFrameCount();
	    cnt = correlator.filter(outBuffer.reserve(cnt),
			outBuffer.getBuffer(),inBuffer.getReadOffset(),
			inBuffer.getBuffer(),cnt,channels);
	    outBuffer.advance(cnt);
	    // Only the frames the filter wrote are consumed; the rest stay in inBuffer for the next
	    // call.
	    inBuffer.consume(cnt);
	}
	
	/**
	 * Speeding up: low-pass into midBuffer first, then stretch the filtered frames into outBuffer.
	 */
	private void processFast(short [] input,int numsamples) {
	    int cnt;

	    inBuffer.write(input,numsamples);

	    cnt = inBuffer.getFrameCount();
	    cnt = correlator.filter(midBuffer.reserve(cnt),
			midBuffer.getBuffer(),inBuffer.getReadOffset(),
			inBuffer.getBuffer(),cnt,channels);
	    // Nothing filtered yet; the input stays in inBuffer until a later call supplies enough.
	    if (cnt == 0)
		return;
	    inBuffer.consume(cnt);

		// E.g. 1000 samples at rate 2 reserve 516 output frames.
		int outputNeeded = (int)(numsamples / rate + RESERVE);
	    
	    cnt = stretchBlock(outBuffer.reserve(outputNeeded),
				      outBuffer.getBuffer(),
				      midBuffer.getReadOffset(),
				      midBuffer.getBuffer(),
				      cnt);
	    outBuffer.advance(cnt);
	}

	/**
	 * Add samples to the input buffer if useTempo then consume filtered samples
	 * and process the others 
	 */
	private void processInput(short [] input,int numsamples) {
	    // Zero samples do nothing. Without useTempo, samples are stretched straight into outBuffer
	    // with no filtering.
	    if (numsamples != 0)
		if (!useTempo) {
		    int  inputNeeded = (int) (numsamples / rate + 1);
		    int  cnt = stretchBlock(outBuffer.reserve(inputNeeded),
					    outBuffer.getBuffer(),0,
					    input,numsamples);
		    outBuffer.advance(cnt);
		}
		else if (rate < 1.0F) 
		    processSlow(input,numsamples);
		else 
		    processFast(input,numsamples);
	}

    private int stretchBlock(int outOffset, short [] out, int inOffset, 
				 short [] in, int inBuffSize) {
    	int rval = stretch(outOffset,out,inOffset,in,inBuffSize );
	    return  rval;
	}

    public void reset() {
	}
    
    /**
     * Move samples from the input to the output, stretching or shrinking as we go
     * @return number of samples written to the output
     */
    abstract int stretch(int outOffset, short [] out, int inOffset, short [] in, int inBuffSize);
	
}
