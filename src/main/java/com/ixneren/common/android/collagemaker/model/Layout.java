package com.ixneren.common.android.collagemaker.model;

import com.ixneren.common.Proguard;

/**
 * The arrangement of holes a collage places its images in, known by its id.
 */
public class Layout implements Proguard.Keep {
	private String id;

	public Layout(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public Layout clone() {
		return new Layout(id);
	}
}
