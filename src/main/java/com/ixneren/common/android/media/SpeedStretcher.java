package com.ixneren.common.android.media;

/**
 * Changes the tempo and keeps the pitch: the input is cut into sequences that are joined again by
 * overlap-add, each sequence starting where, within the seek window, it best matches the end of
 * the previous one. Mono 16-bit.
 */
public class SpeedStretcher {
    private int sequenceLength;
    private int seekLength;
    private int overlapLength;
    private float rate = 1.0F;

    /** Input frames skipped per sequence; the fraction is carried to the next sequence. */
    private double nominalSkip;
    private double skipFract;
    /** Input frames needed before a sequence can be made. */
    private int sampleReq;

    /** The last overlapLength frames of the previous sequence, null before the first. */
    private short[] midBuffer;

    private SampleFifo inBuffer;
    private SampleFifo outBuffer;

	SpeedStretcher() {
	    inBuffer = new SampleFifo(1);
	    outBuffer = new SampleFifo(1);
	}

	public static SpeedStretcher create() {
		return new SpeedStretcher();
	}

	/**
	 * @param sampleRate - samples per second
	 * @param sequenceMs - length of one sequence
	 * @param seekWindowMs - how far to look for the best joining place
	 * @param overlapMs - length of the cross-fade between sequences
	 */
	public void setParams(int sampleRate, int sequenceMs, int seekWindowMs, int overlapMs) {
	    // E.g. 11025 Hz with 40, 15 and 8 ms gives 441, 165 and 88 frames.
	    overlapLength = Math.max(1, sampleRate * overlapMs / 1000);
	    sequenceLength = Math.max(2 * overlapLength, sampleRate * sequenceMs / 1000);
	    seekLength = Math.max(1, sampleRate * seekWindowMs / 1000);
	    midBuffer = null;
	    setRate(rate);
	}

	/**
	 * Set the tempo from 1.0 being normal speed; the output lasts input / rate.
	 * @param r - the rate to set this to
	 */
	public void setRate(float r) {
	    rate = r;
	    // Each sequence writes sequenceLength - overlapLength frames and skips rate times as many
	    // input frames.
	    nominalSkip = rate * (sequenceLength - overlapLength);
	    int skip = (int)(nominalSkip + 0.5);
	    sampleReq = Math.max(skip + overlapLength, sequenceLength) + seekLength;
	}

	/*
	 * Put samples into the input buffer, and make as many sequences of them as it holds
	 */
	public void process(short [] input,int numsamples) {
	    inBuffer.write(input,numsamples);
	    while (inBuffer.getFrameCount() >= sampleReq) {
		processSequence();
	    }
	}

	public SampleFifo getOutput() {
	    return outBuffer;
	}

	private void processSequence() {
	    short[] in = inBuffer.getBuffer();
	    int inOffset = inBuffer.getReadOffset();
	    int straight = sequenceLength - 2 * overlapLength;

	    if (midBuffer == null) {
		// The first sequence has nothing to join: its start is written as it is.
		midBuffer = new short[overlapLength];
		outBuffer.writeFrom(inOffset, in, sequenceLength - overlapLength);
	    } else {
		inOffset += seekBestOffset(in, inOffset);
		int outOffset = outBuffer.reserve(overlapLength);
		short[] out = outBuffer.getBuffer();
		for (int i = 0; i < overlapLength; i++) {
		    out[outOffset + i] = (short)((midBuffer[i] * (overlapLength - i) + in[inOffset + i] * i) / overlapLength);
		}
		outBuffer.advance(overlapLength);
		outBuffer.writeFrom(inOffset + overlapLength, in, straight);
	    }
	    // The end of this sequence is kept to be faded into the next one.
	    System.arraycopy(in, inOffset + sequenceLength - overlapLength, midBuffer, 0, overlapLength);

	    skipFract += nominalSkip;
	    int skip = (int)skipFract;
	    skipFract -= skip;
	    inBuffer.consume(skip);
	}

	/**
	 * @return the offset within the seek window where the input best continues midBuffer, by
	 * normalised cross-correlation
	 */
	private int seekBestOffset(short[] in, int inOffset) {
	    int bestOffset = 0;
	    double bestCorr = -Double.MAX_VALUE;
	    for (int offset = 0; offset < seekLength; offset++) {
		long corr = 0;
		long norm = 0;
		for (int i = 0; i < overlapLength; i++) {
		    int s = in[inOffset + offset + i];
		    corr += midBuffer[i] * s;
		    norm += s * s;
		}
		double c = corr / Math.sqrt(norm < 1 ? 1 : norm);
		if (c > bestCorr) {
		    bestCorr = c;
		    bestOffset = offset;
		}
	    }
	    return bestOffset;
	}
}
