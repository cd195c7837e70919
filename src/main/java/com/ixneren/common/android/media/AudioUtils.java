/*
 * Probes the device once for a microphone recording setup and caches the chosen sample rate and
 * buffer size in static fields shared by getSampleRate and getBufferSize. It also writes the
 * samples pulled from an AudioSource to a file, either as raw 16-bit PCM or as a mono 16-bit WAV.
 * Both writers call nextBuffer until a buffer of length 0 arrives, so the source must end with
 * one, as EMPTY does. Probing creates AudioRecord instances only to read their state and releases
 * each one straight away.
 */
package com.ixneren.common.android.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

public abstract class AudioUtils {
	private static final byte[] RIFF_TAG = {0x52, 0x49, 0x46, 0x46}; // RIFF
	private static final byte[] WAVE_TAG = {0x57, 0x41, 0x56, 0x45}; // WAVE
	private static final byte[] FMT_TAG = {0x66, 0x6d, 0x74, 0x20}; // fmt 
	private static final byte[] DATA_TAG = {0x64, 0x61, 0x74, 0x61}; // data 

	
	/**
	 * Zero means not yet probed, and both getters run the probe while it stays zero.
	 */
	private static int sampleRate = 0;
	private static int bufferSize = 0;
	private static boolean sampleRateFound = false;
	/**
	 * @return the sampling rate used for the audio source.
	 */
	public static int getSampleRate() {
		// Tries each rate with mono 16-bit input, and the first one whose AudioRecord reaches
		// STATE_INITIALIZED wins; its buffer is eight times the reported minimum, so a minimum of
		// 1024 bytes gives a bufferSize of 8192.
		if (sampleRate==0) {
			int[] rates = {11025, 22050, 44100};			
			
			//first try to find a sample rate supported with AudioRecord
			for (int sampleRate:rates) {
				int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				AudioRecord record = null;
				int buffer = 0;
				if (minBuffer != AudioRecord.ERROR_BAD_VALUE) {
					buffer = minBuffer*8;
					try {
						record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer);
					} catch (IllegalArgumentException e) {
						//will fail so state won't be right
					}					
				}
				
				// record stays null when getMinBufferSize rejected the rate or the constructor
				// threw, so ok is false in both cases.
				boolean ok = record!=null && record.getState() == AudioRecord.STATE_INITIALIZED;
				if (ok) {
					AudioUtils.sampleRate = sampleRate;
					bufferSize = buffer;
					sampleRateFound = true;
				}
			
				// Released on success too, because only the state check was needed.
				if (record != null) {
					record.release();
				}
				
				if (ok) {
					break;
				}				
			}
		
			// Fallback: the defaults 11025 Hz and 22050 bytes (one second of mono 16-bit audio)
			// are kept if no combination initializes.
			if (sampleRate == 0) {
				//try another set of values
				sampleRate = 11025;
				bufferSize = sampleRate*2;	//byte size
				
				int[] channelConfigs = {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO };
				int[] encodingFormats = new int[]{ AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT };
				
				boolean ok = false;
				// The loops nest rate, then channel layout, then encoding, and the !ok tests and
				// breaks stop all three at the first working combination, so the earliest rate
				// wins; the buffer is four times the minimum.
				for (int i=0;!ok && i<rates.length;i++) {
					int rate = rates[i];
					for (int j=0;!ok && j<channelConfigs.length;j++) {
						int channelConfig = channelConfigs[j];
						for (int k=0;!ok && k<encodingFormats.length;k++) {
							int encodingFormat = encodingFormats[k];
							int minBuffer = AudioRecord.getMinBufferSize(rate, channelConfig, encodingFormat);
							int buffer = minBuffer*4;
							
							AudioRecord recorder = null;
							try {
								recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig, encodingFormat, buffer);
							} catch (IllegalArgumentException e) {
								//recorder stays null
							}
							
							ok = recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED;
							
							if (recorder != null) {
								recorder.release();
							}
							if (ok) {
								sampleRate = rate;
								bufferSize = buffer;
								sampleRateFound = true;
								break;
							}
						}
					}
					if (ok) {
						break;
					}
				}
			}
		}
		
		return sampleRate;
	}
	
	/**
	 * Runs the probe first if needed, so bufferSize is never returned before it is set.
	 */
	public static int getBufferSize() {
		if (sampleRate==0) {
			getSampleRate();
		}
		
		return bufferSize;
	}
	
    /**
     * Writes the low 32 bits in little-endian order, since write keeps only the low 8 bits of each
     * shifted value; 0x12345678 becomes the bytes 78 56 34 12.
     */
    private static void writeInt(OutputStream out, int val) throws IOException {
        out.write(val >> 0);
        out.write(val >> 8);
        out.write(val >> 16);
        out.write(val >> 24);
    }

    private static void writeShort(OutputStream out, short val) throws IOException {
        out.write(val >> 0);
        out.write(val >> 8);
    }

	/**
	 * Big-endian is the order DataOutputStream.writeShort produces, so no bytes are swapped.
	 */
	public static void writePcm(AudioSource source, String file) throws IOException {
		writePcmInOrder(source, file, ByteOrder.BIG_ENDIAN);
	}


	public static void writePcmInOrder(AudioSource source, String file, ByteOrder byteOrder) throws IOException{
		//open file
    	FileOutputStream fos = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        DataOutputStream dos = new DataOutputStream(bos);
        try {
        while (true) {
        	AudioBuffer buffer = source.nextBuffer();
    		int length = buffer.getLength();
        	if (buffer.getLength() == 0) {
        		break;
        	}
        	
        	for (int i=0;i<length;i++) {
        		short val = buffer.samples[i];
        		// DataOutputStream writes the high byte first, so swapping beforehand gives
        		// little-endian output; 0x1234 becomes 0x3412 and is written as 34 12.
        		if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
        			val = swapBytes(val);
        		}
        		dos.writeShort(val);
        	}
        }
        
        } finally {
        	dos.close();
        }
	}
	
	public static void writeWav(AudioSource source, int sampleRate, String file) throws IOException{
		// The data size comes from getAvailable in milliseconds, taken before any buffer is read;
		// 2000 ms at 22050 Hz gives 44100 samples, 88200 data bytes and a RIFF size of 88236.
		int size = source.getAvailable()*sampleRate/1000;
		
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
		out.write(RIFF_TAG, 0, 4);
		writeInt(out, 36 + size*2);
		out.write(WAVE_TAG, 0, 4);
		out.write(FMT_TAG, 0, 4);
		// fmt body: 16 bytes, format 1, one channel, the rate, a byte rate of rate*2, a block
		// align of 2 and 16 bits per sample.
		writeInt(out, 16);
		writeShort(out, (short)1); //PCM format
		writeShort(out, (short)1); //number of channels
		writeInt(out, (int)sampleRate);
		writeInt(out, sampleRate * 1 * 16 / 8);
		writeShort(out, (short)(1 * 16 / 8));
		writeShort(out, (short)16);
		out.write(DATA_TAG, 0, 4);
		writeInt(out, size*2);
		
		while (true) {
	        AudioBuffer buffer = source.nextBuffer();
	        if (buffer.getLength()==0) {
	        	break;
	        }
	        
	        for (int i=0;i<buffer.getLength();i++) {
	        	// Samples go out little-endian, matching the header.
	        	writeShort(out, buffer.samples[i]);
	        }
		}

		} finally {
			out.close();
		}
	}

	private static short swapBytes(short x) {
		// The masks keep sign extension out of the result; 0x1234 becomes 0x3412.
		return (short)((x&0xFF) << 8 | ((x>>8)&0xFF) << 0);
	}
}
