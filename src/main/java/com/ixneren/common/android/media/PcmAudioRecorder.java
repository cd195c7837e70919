package com.ixneren.common.android.media;

import com.ixneren.common.android.Logger2;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Records audio using the {@link android.media.AudioRecord} interface and saves the results to a file. 
 */
public class PcmAudioRecorder {
	
	private RecordingThread recordingThread;
	DataOutputStream outputStream = null;
	final static int MAX_BYTES = AudioUtils.getSampleRate()*180;

	
	private RecorderState state = RecorderState.created;
	
	/**
	 * Prepares the recorder. When recorder.start is called, data will be actually saved.
	 */
	public void prepare(final File saveFile) {
		if (state != RecorderState.created && state != RecorderState.stopped) {
			Logger2.logError2("ixneren.PcmAudioRecorder", "prepare called when state is " + state);
			return;
		}
		
		try {
			outputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(saveFile)));
		} catch (FileNotFoundException e) {
			Logger2.logError("ixneren.PcmAudioRecorder", "Exception on opening file " + saveFile.getAbsolutePath(), e);
			return;
		}
		
		recordingThread = new RecordingThread(this);
		recordingThread.start();
		state = RecorderState.prepared;
	}
	
	/**
	 * Starts recording.
	 */
	public void start() {
		if  (state != RecorderState.prepared) {
			Logger2.logError2("ixneren.PcmAudioRecorder", "start called when state is " + state);
			return;
		}
		
		recordingThread.startSaving();
		state = RecorderState.recording;
	}

	/**
	 * Stops recording. Can be called only if recording was prepared or running.
	 */
	public void stop() {
		if (state == RecorderState.stopped) { 
			return;  //ignored
		}
		
		if (state != RecorderState.recording && state != RecorderState.prepared) {
			Logger2.logError2("ixneren.PcmAudioRecorder", "stop called when state is " + state);
			return;
		}
		
		recordingThread.requestStop();
		state = RecorderState.stopped;
		
	}
	
	public int getPeakAmplitude() {
		if (state != RecorderState.recording) {
			return 0;
		}
		
		return recordingThread.takePeak();
	}

}
