package com.ixneren.common.android.media;

/**
 * Linear interpolation in 16.16 fixed point: position and step count 65536 per input sample.
 */
class LinearTimeStretcher extends TimeStretcher {
	private int position; //this is scaled by 2^16
	private int step; //this is scaled by 2^16
    private short lastSample; // the previous sample
	
	public LinearTimeStretcher() {
		super();
		
		reset();
		setRate(1F);
	}

	/**
	 * Get the timestretcher ready for a new sample stream
	 */
	@Override
	public void reset() {
		position = 0;
		lastSample = 0;
	}

	/**
	 * Move samples from the input to the output, stretching or shrinking as we go
	 * @return number of samples written to the output
	 */
	@Override
	int stretch(int outOffset, short [] out, int inOffset, short [] in, int inBuffSize) {
	    int j = 0;
	    int size = inBuffSize;
	    
	    if (size == 0)
	    	return j;
	    int i = 0;
	    
	    // Interpolates between the last sample of the previous block and in[0], so consecutive
	    // blocks join.
	    while(position <= 1 << 16) {
	        out[outOffset+i++] = (short)((((1 << 16) - position) * lastSample + position * in[inOffset])/(1<<16));
	        position += step;
	    }

	    // Rebases position so 0 now means in[0].
	    position -= (1 << 16);
	    while (true) {
	        // Whole steps move to the next input pair; the last sample is kept as the start of the
	        // next block.
	        if (position > (1 << 16)) {
	            position -= (1 << 16);
	            j++;
	            if (j >= size - 1) {
	                lastSample = in[inOffset + size - 1];
	                return i;
	            }
	        } else {
	            out[outOffset+i++] = (short)((((1 << 16) - position) * in[inOffset + j] + position * in[inOffset+j+1])/(1 << 16));
	            position += step;
	        }
	    }
	}

	@Override
	public void setRate(float r) {
		// Rounded to the nearest unit; e.g. rate 1.5 gives step 98304.
		step = (int)((1 << 16) * r + 0.5F);
		super.setRate(r);
	}
}
