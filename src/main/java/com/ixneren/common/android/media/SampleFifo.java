/*
 * Queues interleaved 16-bit frames in a growable array. Before any append, ensureCapacity either
 * grows the array or compacts it, leaving unread data at index 0, so the write index
 * frameCount*channels is correct. reserve, getBuffer and advance let a caller fill the array
 * directly, while read and consume take frames from readOffset.
 */
package com.ixneren.common.android.media;

public class SampleFifo {
	
	private short[] buffer;
	private int channels; 
	private int capacityBytes = 0;
	private int frameCount = 0;
	private int readOffset = 0;
	
	public SampleFifo(int channels) {
		this.channels = channels;
		ensureCapacity(32);
	}
	
	public short[] getBuffer() {
		return buffer;
	}
	
	public void compact() {
		if (buffer == null) {
			return;
		}
		
		if (readOffset > 0) {
			// arraycopy handles the overlapping source and destination ranges correctly.
			System.arraycopy(buffer, getReadOffset(), buffer, 0, channels*frameCount);
			readOffset = 0;
		}
	}
	
	public void write(short[] data, int dataSizeInFrames) {
		int ofs = reserve(dataSizeInFrames);
		System.arraycopy(data, 0, buffer, ofs, channels*dataSizeInFrames);
		frameCount += dataSizeInFrames;
	}
	
	public void writeFrom(int sourceOfs, short[] data, int dataSizeInFrames) {
		int ofs = reserve(dataSizeInFrames);
		System.arraycopy(data, sourceOfs, buffer, ofs, channels*dataSizeInFrames);
		frameCount += dataSizeInFrames;
	}

	public void advance(int dataSizeInFrames) {
		ensureCapacity(frameCount + dataSizeInFrames);
		frameCount += dataSizeInFrames;
	}
	
	/**
	 * Pairs with advance: fill getBuffer from the returned index, then commit the same number of
	 * frames; advance's compaction then moves nothing, because readOffset is already 0.
	 */
	public int reserve(int dataSizeInFrames) {
		ensureCapacity(frameCount+dataSizeInFrames);
		return frameCount*channels;
	}
	
	public int getReadOffset() {
		return readOffset * channels;
	}

	private void ensureCapacity(int capacityInFrames) {
		if (capacityInFrames > getCapacityFrames()) {
			//create new array;
			capacityBytes = ((channels * capacityInFrames*2)+4095) & ~(0xFFF);
			short[] newBuffer = new short[capacityBytes/2];
			if (frameCount>0) {
				System.arraycopy(buffer, getReadOffset(), newBuffer, 0, frameCount*channels);	
			}
			buffer = newBuffer;
			readOffset = 0;
		} else {
			compact();
		}
	}
	
	private int getCapacityFrames() {
		return capacityBytes/(channels*2);
	}
	
	public int getFrameCount() {
		return frameCount;
	}

	public int read(short[] dest, int frameCount) {
		if (frameCount > this.frameCount) {
			frameCount = this.frameCount;
		}
		System.arraycopy(buffer, getReadOffset(), dest, 0, frameCount*channels);
		return consume(frameCount);
	}
	
	int consume(int frameCount) {
		// Taking everything empties the queue, and the next reserve resets readOffset to 0.
		if (frameCount >= this.frameCount) {
			frameCount = this.frameCount;
			this.frameCount = 0;
		} else {
			this.frameCount -= frameCount;
			this.readOffset += frameCount;
		}
		return frameCount;
	}

	/**
	 * Keeps the array and its capacity.
	 */
	public void clear() {
		frameCount = 0;
		readOffset = 0;
	}
}
