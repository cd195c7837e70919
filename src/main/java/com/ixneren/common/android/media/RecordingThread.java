/*
 * Captures mono 16-bit microphone audio on its own thread in 512-sample chunks from prepare on.
 * Chunks are written to the recorder's output stream only while saving is set. The recorder sets
 * saving and the stop flag from another thread and reads the peak, while this thread closes the
 * stream on exit. Saving stops after a write error or once the byte cap is reached, but reading
 * continues until a stop is requested.
 */
package com.ixneren.common.android.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixneren.common.android.Logger2;

import java.io.IOException;

class RecordingThread extends Thread {
	final PcmAudioRecorder recorder;
	private volatile boolean stopRequested = false;
	private volatile boolean saving = false;
	/**
	 * Largest positive sample since the last takePeak; volatile so that another thread can read
	 * it.
	 */
	private volatile int peak = 0;
	private AudioRecord audioRecord;
	private int bytesWritten = 0;
	
	public RecordingThread(PcmAudioRecorder recorder) {
		this.recorder = recorder;
	}
	
	@Override
	public void run() {
		short[] buffer = new short[512];
		try {
			int minBufferSize = AudioRecord.getMinBufferSize(AudioUtils.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioUtils.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 
					minBufferSize*6);

			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.startRecording();
			} else {
				// The loop is skipped, but the finally block still closes the output stream.
				this.stopRequested = true;
			}
			
	        while (!stopRequested) {
	        	int numOfSamplesRead = audioRecord.read(buffer, 0, buffer.length);
	        	writeSamples(buffer, numOfSamplesRead);
	        }
		} finally {
		    // stop and release are guarded separately, so release still runs if stop throws.
		    if (audioRecord != null) {
		    	try {
		    		audioRecord.stop();		    		
		    	} catch (IllegalStateException e) {
		    		//ignored
		    	}		    	
		    	try {
		    		audioRecord.release();
		    	} catch (IllegalStateException e) {
		    		//ignored
		    	}
		    }
		    if (recorder.outputStream != null) {
		    	try {
					recorder.outputStream.close();
				} catch (IOException e) {
					Logger2.logError("ixneren.PcmAudioRecorder", "Error closing output stream", e);
				}
		    }
		}		
	}
	
	public void requestStop() {
		// saving is cleared first so that no more samples are written once a stop is requested.
		saving = false;
		stopRequested = true;
	}
	
	public void startSaving() {
		saving = true;
	}
	
	public int takePeak() {
		int retVal = peak;
		peak = 0;
		return retVal;
	}
	
	public void writeSamples(short[] samples, int samplesRecorded) {
		if (!saving) {
			return;
		}
		
		for (int i=0;i<samplesRecorded;i++) {
			try {
				short s = samples[i];
				// DataOutputStream writes each sample big-endian.
				recorder.outputStream.writeShort(s);
				if (s > peak) {
					peak = s;
				}
				
			} catch (IOException e) {
				Logger2.logError2("ixneren.PcmAudioRecorder", "IO Exception while writing " + e);
				saving = false;
				break;
			}
		}
		
		bytesWritten+=samplesRecorded*2;
		// MAX_BYTES is sampleRate*180; at 22050 Hz that is 3969000 bytes, 90 seconds at 44100
		// bytes per second.
		if (bytesWritten >= PcmAudioRecorder.MAX_BYTES) {
			Logger2.logWarn("ixneren.PcmAudioRecorder", "Recording size too large. Stopped saving data");
			saving = false;
			return;
		}
	}
}
