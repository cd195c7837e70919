package com.ixneren.common.android.collagemaker.model;

import com.ixneren.common.Proguard;

/**
 * The collage's background; copied along with the collage.
 */
public class Background implements Proguard.Keep {

	@Override
	public Background clone() {
		return new Background();
	}
}
