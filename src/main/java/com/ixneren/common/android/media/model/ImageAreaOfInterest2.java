/*
 * A rectangle given by left, top, right and bottom edges that also carries a free-form extras
 * string. toRelative rescales a list of such rectangles from pixel coordinates into fractions of
 * the image size. Equality and hashing build on the parent's, then also compare the extras value.
 */
package com.ixneren.common.android.media.model;

import com.ixneren.common.Proguard;

import java.util.ArrayList;
import java.util.List;

public class ImageAreaOfInterest2 extends ImageAreaOfInterest implements Proguard.Keep {
	/**
	 * Short keys for values that may be placed in extras; nothing in this class reads or writes
	 * them.
	 */
	public static final String EXTRA_IS_SMILING_PROBABILITY = "sp";
	public static final String EXTRA_IS_RIGHT_EYE_OPEN_PROBABILITY = "rep";
	public static final String EXTRA_IS_LEFT_EYE_OPEN_PROBABILITY = "lep";

	private String extras;

	public ImageAreaOfInterest2(float left, float top, float right, float bottom, String extras) {
		super(left, top, right, bottom);
		this.extras = extras;
	}

	/**
	 * Divides each edge by the matching image dimension, e.g. left 200 in an 800-wide image
	 * becomes 0.25. The extras string is carried over as is. A zero width or height gives Infinity
	 * or NaN rather than an error.
	 */
	public static List<ImageAreaOfInterest2> toRelative(final List<ImageAreaOfInterest2> regionsOfInterest, final int imageWidth,
										   final int imageHeight) {
		List<ImageAreaOfInterest2> relativeRegionsOfInterest = new ArrayList<>(regionsOfInterest.size());

		for (ImageAreaOfInterest2 roi : regionsOfInterest) {
			ImageAreaOfInterest2 relativeroi = new ImageAreaOfInterest2(
					roi.getLeft() / (float) imageWidth, roi.getTop() / (float) imageHeight,
					roi.getRight() / (float) imageWidth, roi.getBottom() / (float) imageHeight, roi.extras);
			relativeRegionsOfInterest.add(relativeroi);
		}

		return relativeRegionsOfInterest;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		ImageAreaOfInterest2 that = (ImageAreaOfInterest2) o;

		// Null extras equal only null extras, which matches hashCode mapping null to 0.
		return extras != null ? extras.equals(that.extras) : that.extras == null;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (extras != null ? extras.hashCode() : 0);
		return result;
	}
}
