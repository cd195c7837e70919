/*
 * Plays a list of sources one after another, moving past a source once it returns an empty buffer
 * and reports hasEnded. Every buffer from the last source is passed through, empty or not.
 * Availability is the sum over all sources, and closing closes each one.
 */
package com.ixneren.common.android.media;

import java.util.ArrayList;
import java.util.List;

public class ChainedSource implements AudioSource {

	private ArrayList<AudioSource> sources = new ArrayList<AudioSource>();
	private int index = 0;
	
	/**
	 * Needs at least one source, because nextBuffer and hasEnded index into the list straight
	 * away.
	 */
	public ChainedSource(List<AudioSource> sources) {
		this.sources.addAll(sources);
	}
	
	@Override
	public AudioBuffer nextBuffer() {
		while (true) {
			AudioSource currentSource = sources.get(index);
			AudioBuffer buffer = currentSource.nextBuffer();
			// An empty buffer from a source that has not ended is returned as it is rather than
			// skipped.
			if (buffer.getLength()>0 || index==sources.size()-1 || !currentSource.hasEnded()) {
				return buffer;
			}
			index++;
		}
	}

	@Override
	public int getAvailable() {
		int total = 0;
		for (AudioSource source:sources) {
			total+=source.getAvailable();
		}
		return total;
	}	

	@Override
	public boolean hasEnded() {
		return index == sources.size()-1 && sources.get(index).hasEnded();
	}

	@Override
	public void close() {
		for (AudioSource source:sources) {
			source.close();
		}
	}

}
