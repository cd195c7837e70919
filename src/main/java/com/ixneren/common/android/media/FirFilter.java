/*
 * Applies a fixed-point FIR filter whose tap count is cut down to a multiple of eight. Each output
 * is the dot product of tapCount consecutive input samples with the coefficients, shifted right by
 * the gain shift and clipped to 16 bits. Only windows that fit completely are computed.
 */
package com.ixneren.common.android.media;

public class FirFilter {
	short[] coefficients;
	private int shift = 0;
	short gain = 0;	

	private int tapCount= 0;
	private int blockCount = 0;
	
	
	private int filterBlock(int outOfs, short[] output, int inOfs, final short[] input, int frames) {
		final short[] c = coefficients;
		final short[] in = input;
		// Example: 100 frames with 16 taps give 84 outputs, reading input up to inOfs+98.
		int len = frames-tapCount;
		
		for (int k=0;k<len;k++) {				
			int sum=0;
			// Unrolled by four, which leaves no remainder because tapCount is a multiple of eight.
			for (int tap=0;tap<tapCount;tap+=4) {
				sum += in[inOfs+k+tap+0]*c[tap+0];
				sum += in[inOfs+k+tap+1]*c[tap+1];
				sum += in[inOfs+k+tap+2]*c[tap+2];
				sum += in[inOfs+k+tap+3]*c[tap+3];
			}
			
			sum >>=shift;
			
			//clip
			if (sum < -32768) {
				sum = -32768;
			} else if (sum > 32767) {
				sum = 32767;
			}
			output[outOfs+k] = (short)sum;
		}
	
		return len;
	}
	

	
	
	
	public void setCoefficients(short[] coefficients, int tapCount, int gainShift) {
		
		// tapCount 21 gives 16 taps in use and the last 5 coefficients dropped; gain holds 2 to
		// the power shift, such as 16384 for a shift of 14.
		this.blockCount = tapCount / 8;
		this.tapCount = blockCount*8;
		shift = gainShift;
		gain = (short)Math.pow(2, shift);
		
		
		this.coefficients = new short[this.tapCount];
		System.arraycopy(coefficients, 0, this.coefficients, 0, this.tapCount);
				
	}
	
	public int filter(int outOfs, short[] output, int inOfs, short[] input, int frames, int channelConfig) {
		// Input shorter than the filter produces no output.
		if (frames<tapCount) {
			return 0;
		}
		
		return filterBlock(outOfs, output, inOfs, input, frames);
	}	
}
