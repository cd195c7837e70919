/*
 * Reads raw 16-bit big-endian PCM from a file and hands it out in chunks of up to 8192 bytes, one
 * AudioBuffer per nextBuffer call. The constructor opens the stream and estimates the duration
 * from the file size. nextBuffer converts byte pairs into one reused sample array and closes the
 * stream at end of file. hasEnded turns true only after a read returns end of file, a read fails,
 * or the file could not be opened.
 */
package com.ixneren.common.android.media;

import com.ixneren.common.android.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a raw .pcm file of 16 bit big-endian samples.
 */
public class PcmAudioSource implements AudioSource {
	private byte[] byteBuffer = new byte[8192];
	private short[] sampleBuffer = new short[8192/2];
	private AudioBuffer output = new AudioBuffer(sampleBuffer);
	
	InputStream stream;
	
	boolean ended = false;
	int durationMs;
	
	public PcmAudioSource(File inputFile) {
		try {
			stream = new FileInputStream(inputFile);
			//16 bit
			durationMs = (int)(inputFile.length() * 1000/2/AudioSource.sampleRate);
		} catch (FileNotFoundException e) {
			Logger2.logError2("ixneren.PcmAudioSource","File not found " + e);
			ended = true;
		}
	}

	@Override
	public AudioBuffer nextBuffer() {
		this.output.setLength(0);
		if (stream == null) {
			ended = true;
			return output;
		}
		
		try {
			int count = stream.read(byteBuffer);
			if (count < 0) {
				stream.close();
				stream = null;
				ended = true;
				return output;
			}
			int j=0;
			for(int i = 0; i<count;i+=2) {
				// Each sample is high byte then low byte; masking with 0xFF stops sign extension,
				// so bytes 0x12, 0x34 give 0x1234.
				short s = (short)(byteBuffer[i]&0X00FF);
				short l = (short)(byteBuffer[i+1]&0X00FF);
				sampleBuffer[j++] = (short)(s << 8 | l);
			}
			output.setLength(j);
		} catch (IOException e) {
			Logger2.logError("ixneren.PcmAudioSource","Read error", e);
			ended = true;
		}
		
		return output;
	}

	@Override
	public int getAvailable() {
		return durationMs;
	}

	@Override
	public void close() {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Logger2.logError("ixneren.PcmAudioSource","Close error", e);
			}
		}
	}

	@Override
	public boolean hasEnded() {
		return ended;
	}
}
