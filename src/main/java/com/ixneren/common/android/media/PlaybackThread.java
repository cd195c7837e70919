/*
 * Streams an AudioPlayer's source to a mono 16-bit AudioTrack on its own thread, writing each
 * buffer until the track has accepted all of it. The loop ends when a stop is requested, when the
 * source reports hasEnded on an empty buffer, or after too many failed writes. onStart and onStop
 * are called on this thread, and onStop is also called when the track fails to initialize.
 */
package com.ixneren.common.android.media;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

class PlaybackThread extends Thread {
	final AudioPlayer owner;
	/**
	 * Volatile because AudioPlayer.stop sets it from another thread while run polls it.
	 */
	private volatile boolean stopRequested = false;
	private AudioTrack audioTrack = null;
	
	public PlaybackThread(AudioPlayer audioPlayer) {
		this.owner = audioPlayer;
	}

	/**
	 * Also pauses and stops the track directly; IllegalStateException from a track that is no
	 * longer playing is ignored.
	 */
	void requestStop() {
		stopRequested = true;
		if (audioTrack != null) {
			if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				try {
					audioTrack.pause();
					audioTrack.stop();
				} catch (IllegalStateException e) {
					//ignore.
				}
			}
		}
	}
	
	@Override
	public void run() {

		audioTrack = new AudioTrack(owner.streamType, AudioUtils.getSampleRate(), AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioUtils.getBufferSize(),
				AudioTrack.MODE_STREAM);

		if (owner.listener != null) {
			owner.listener.onStart();
		}

		if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			audioTrack.play();

			// Counts consecutive writes that accepted nothing: from the 101st the thread sleeps 10
			// ms per failure, and past 250 it gives up.
			int failedWrites = 0;
			while (!stopRequested) {
				int length = 0;
				short[] samples = null;
				
				if (owner.source!=null) {
					AudioBuffer audioBuffer = owner.source.nextBuffer();
					if (audioBuffer != null) {
						length = audioBuffer.getLength();
						samples = audioBuffer.getSamples();
					}
				}
				
				if (length>0) {
					int sampleOfs = 0;
					// Partial writes move sampleOfs forward, so the rest of the same buffer is
					// sent before the next one is fetched.
					while (length > 0 && !stopRequested) {
						int written = audioTrack.write(samples, sampleOfs, length);
						if (written > 0) {
							failedWrites = 0;
						} else {
							failedWrites++;
							if (failedWrites > 250) {
								Log.d("ixneren.AudioPlayer", "PT too many zero writes. state: " + audioTrack.getState());
								stopRequested = true;
							} else if (failedWrites > 100) {
								// back off briefly after repeated zero writes
								try {
									sleep(10);
								} catch (InterruptedException e) {
									//ignore.
								}
							}
						}
						
						if (written > 0) {
							sampleOfs += written;
							length -= written;
						}
					}
				} else {
					// An empty buffer from a source that has not ended just loops back for another
					// buffer.
					if (owner.source == null || owner.source.hasEnded()) {
						//end of source
						stopRequested = true;
					}
				}
			}
			audioTrack.stop();
		}
		// Released whether or not initialization succeeded.
		audioTrack.release();

		if (owner.listener != null) {
			owner.listener.onStop();
		}
	}
}
