package com.ixneren.common.android.media;

import android.media.AudioManager;

/**
 * Plays an AudioSource on a background thread.
 */
public class AudioPlayer {
	private PlaybackThread thread = null;

	int streamType = AudioManager.STREAM_MUSIC;
	PlaybackListener listener = null;

	AudioSource source;
	
	public AudioPlayer(AudioSource source) {
		this.source = source;
	}
	
	public void setListener(PlaybackListener playbackListener) {
		this.listener = playbackListener;
	}
	
	public void start() {
		if (source != null) {
			thread = new PlaybackThread(this);
			thread.start();
		} else {
			if (listener != null) { listener.onStop(); }
		}
	}

	public void stop() {
		if (thread != null) {
			thread.requestStop();
			thread = null;
		}
	}
	
	/**
	 * Release used resources.
	 * If play was started, it will stop first.
	 */
	public void release() {
		stop();
		
		if (source != null) {
			source.close();
			source = null;
		}
	}
}
