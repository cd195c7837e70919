package com.ixneren.common.android.media;

/**
 * Represents a souce of audio data.
 */
public interface AudioSource {
	/**
	 * The sample rate for the AudioSource. 
	 */
	public static final int sampleRate = AudioUtils.getSampleRate();
	
	/**
	 * Constant returned from {@link #nextBuffer()} to indicate the end of data.
	 */
	public static final AudioBuffer EMPTY = new AudioBuffer(null);	
	
	
	/**
	 * @return The next buffer with data or EMPTY if no more data. hasEnded should be called to see if there's more data available.
	 */
	AudioBuffer nextBuffer();
	
	/**
	 * @return the length of the available audio data, in milliseconds.
	 */
	int getAvailable();
	
	/**
	 * @return true if all data has been returned
	 */
	boolean hasEnded();

	/**
	 * Should release any resources that are allocated in this AudioSource  
	 */
	void close();
}
