/*
 * A rectangle of four float edges, kept as a Java Serializable value with copying, equality and
 * hashing all based on its four edges.
 */
package com.ixneren.common.android.media.model;

import android.graphics.RectF;

import com.ixneren.common.Proguard;

import java.io.Serializable;

public class ImageAreaOfInterest implements Proguard.Keep, Serializable {
	static final long serialVersionUID = -7653599900183647489L;

	private float left;
	private float top;
	private float right;
	private float bottom;

	public ImageAreaOfInterest(float left, float top, float right, float bottom) {
		super();
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public float getLeft() {
		return left;
	}
	public float getTop() {
		return top;
	}
	public float getRight() {
		return right;
	}
	public float getBottom() {
		return bottom;
	}

	/**
	 * Returns a new RectF on each call, so callers can change it without affecting this object.
	 */
	public RectF toRectF() {
		return new RectF(left, top, right, bottom);
	}

	/**
	 * Needed for deserialization
	 */
	public ImageAreaOfInterest() {

	}

	@Override
	public ImageAreaOfInterest clone() {
		return new ImageAreaOfInterest(left, top, right, bottom);
	}

	@Override
	public boolean equals(Object oOther) {
		if (!(oOther instanceof ImageAreaOfInterest)) {
			return false;
		}
		ImageAreaOfInterest other = (ImageAreaOfInterest)oOther;

		return this.left == other.left &&
			this.top == other.top &&
			this.right == other.right &&
			this.bottom == other.bottom;
	}

	@Override
	public int hashCode() {
		// Since -0.0f == +0.0f, both zeros hash to 0, which matches equals treating them as equal
		// with ==; floatToIntBits alone would give them different bits.
		int result = (left != +0.0f ? Float.floatToIntBits(left) : 0);
		result = 31 * result + (top != +0.0f ? Float.floatToIntBits(top) : 0);
		result = 31 * result + (right != +0.0f ? Float.floatToIntBits(right) : 0);
		result = 31 * result + (bottom != +0.0f ? Float.floatToIntBits(bottom) : 0);
		return result;
	}
}
