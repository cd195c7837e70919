/*
 * Builds a Hamming-windowed sinc low-pass kernel from the current cutoff and tap count, scales the
 * coefficients to sum to about 16384, and passes them to a FirFilter with a shift of 14, giving
 * unity gain at DC. Setting the cutoff or the tap count rebuilds the kernel at once, and filtering
 * is delegated to the FirFilter.
 */
package com.ixneren.common.android.media;

/**
 * Windowed-sinc low-pass FIR filter with 16-bit fixed-point coefficients.
 */
public class SincLowPassFilter {

	private double cutoff;
	private int taps;
	private FirFilter filter;
	
	public SincLowPassFilter(int taps) {
		filter = new FirFilter();
		// With cutoff 0.5 the sinc is zero at every nonzero integer, so with 16 taps only the
		// centre coefficient is nonzero, 16384, and input passes through unscaled.
		cutoff = .5;
		
		setTaps(taps);
	}
	
	public void setCutoff(double cuttoff) {
		this.cutoff = cuttoff;
		updateCoefficients();		
	}
	
	public void setTaps(int taps) {
		this.taps = taps;
		updateCoefficients();
	}
	
	private void updateCoefficients() {
		double[] coefficients = new double[taps];
        short[] coeffs16 = new short[coefficients.length];
        
        double PI = Math.PI;
        double a = 0.54;
        double b = 0.46;
        
        double twoFc = 2*cutoff;
        double piFc = PI * twoFc;
        double N = taps;
        
        double sum = 0;
        for (int i=0;i<coefficients.length;i++) {
        	// Integer division centres the index; 16 taps give -8 to 7.
        	double idx = i-taps/2;
        	// The window peaks at 1 when idx is 0.
        	double window = a + b * Math.cos(idx * (2 * PI / N));
        	double sincArg = piFc * idx;
        	double filter = twoFc;
        	// the sinc term is taken as 1 where its argument is 0
        	if (sincArg!=0) {
        		filter = Math.sin(sincArg) * twoFc / sincArg;
        	}
        	
        	double h = filter *  window;
        	coefficients[i] = h;
        	sum +=h;
        }
        
        // 1024*16 is 16384, or 2 to the 14, matching the shift passed below.
        double normScale = 1024.0*16.0/sum;
        for (int i=0;i<coefficients.length;i++) {
        	double h_norm = coefficients[i] * normScale;
        	// Rounds half away from zero before the cast truncates.
        	double round = h_norm>=0 ? .5 : -.5;
        	h_norm = h_norm + round;

        	assert(h_norm<=Short.MAX_VALUE && h_norm>=Short.MIN_VALUE);
        	coeffs16[i] = (short)h_norm; 
        }

        filter.setCoefficients(coeffs16, taps, 14);
	}
	
	
	public int filter(int outOfs, short[] output, int inOfs, short[] input, int frames, int channelConfig) {
		return filter.filter(outOfs, output, inOfs, input, frames, channelConfig);
	}
}
