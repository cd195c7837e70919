/*
 * Parcelable value object describing rendered text: content and hint, font, fill and stroke
 * colours, alignment, padding, a frame resource and speech-bubble styling. Each of its fourteen
 * fields is read and written in the same order by writeToParcel and CREATOR, and is covered by
 * clone, equals and hashCode. A new field must be added to all five places, or parceled and
 * compared copies will silently differ.
 */
package com.ixneren.common.android.textrendering;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixneren.common.Proguard;

public class TextSpec  implements Parcelable, Proguard.Keep {
	///////////////////////
	//
	// Class and constants
	//
	///////////////////////

	public static final int ALIGN_LEFT = 0;
	/**
	 * Values intended for textAlign; setTextAlign does not check its argument against them.
	 */
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
	 * following value into the wrong field. The boolean comes back from a byte, where any non-zero
	 * value is true.
	 */
	public static final Parcelable.Creator<TextSpec> CREATOR = new Parcelable.Creator<TextSpec>() {
		@Override
		public TextSpec createFromParcel(Parcel source) {
			TextSpec spec = new TextSpec();
			spec.setText(source.readString());
			spec.setHint(source.readString());
			spec.setFontName(source.readString());
			spec.setTextColor(source.readInt());
			spec.setStrokeColor(source.readInt());
			spec.setRelativeStrokeWidth(source.readFloat());
			spec.setFrameResId(source.readInt());
			spec.setTextAlign(source.readInt());
			spec.setPadding(source.readInt());
			spec.setBubbleId(source.readInt());
			spec.setBubbleColor(source.readInt());
			spec.setBubbleStrokeColor(source.readInt());
			spec.setBubbleWidthFactor(source.readFloat());
			spec.setBubbleMirror(source.readByte() != 0);

			return spec;
		}

		@Override
		public TextSpec[] newArray(int size) {
			return new TextSpec[size];
		}
	};

	///////////////
	//
	// Data Members
	//
	///////////////

	private String fontName;
	private int textColor;
	private int strokeColor;
	/**
	 * Stored as a float. Equality uses Float.compare, so NaN equals NaN while 0.0f and -0.0f
	 * differ.
	 */
	private float relativeStrokeWidth;
	// TODO: replace with bubbleId and remove title frames
	private int frameResId;

	private int textAlign;

	private String text;
	private String hint;

	private int padding;

	private int bubbleId;
	/**
	 * Bubble defaults apply to objects built with the constructor; CREATOR overwrites them with
	 * parceled values.
	 */
	private int bubbleColor = Color.WHITE;
	private int bubbleStrokeColor = Color.TRANSPARENT;
	private float bubbleWidthFactor = 1;
	private boolean bubbleMirror = false;

	///////////////////////
	//
	// Getters and Setters
	//
	///////////////////////

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public int getFrameResId() {
		return frameResId;
	}

	public void setFrameResId(int frameResId) {
		this.frameResId = frameResId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public float getRelativeStrokeWidth() {
		return relativeStrokeWidth;
	}

	public void setRelativeStrokeWidth(float relativeStrokeWidth) {
		this.relativeStrokeWidth = relativeStrokeWidth;
	}

	public int getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public int getBubbleId() {
		return bubbleId;
	}

	public void setBubbleId(int bubbleId) {
		this.bubbleId = bubbleId;
	}

	public int getBubbleColor() {
		return bubbleColor;
	}

	public void setBubbleColor(int bubbleColor) {
		this.bubbleColor = bubbleColor;
	}

	public int getBubbleStrokeColor() {
		return bubbleStrokeColor;
	}

	public void setBubbleStrokeColor(int bubbleStrokeColor) {
		this.bubbleStrokeColor = bubbleStrokeColor;
	}

	public float getBubbleWidthFactor() {
		return bubbleWidthFactor;
	}

	public void setBubbleWidthFactor(float bubbleWidthFactor) {
		this.bubbleWidthFactor = bubbleWidthFactor;
	}

	public boolean isBubbleMirror() {
		return bubbleMirror;
	}

	public void setBubbleMirror(boolean bubbleMirror) {
		this.bubbleMirror = bubbleMirror;
	}

	///////////////////////////////
	//
	// Functionality and Inner Logic
	//
	//////////////////////////////

	@Override
	public TextSpec clone() {
		// Builds a fresh instance instead of calling super.clone, so no CloneNotSupportedException
		// can arise. The strings are shared, but they are immutable.
		TextSpec copy = new TextSpec();
		copy.text = this.text;
		copy.hint = this.hint;
		copy.fontName = this.fontName;
		copy.textColor = this.textColor;
		copy.strokeColor = this.strokeColor;
		copy.relativeStrokeWidth = this.relativeStrokeWidth;
		copy.frameResId = this.frameResId;
		copy.textAlign = this.textAlign;
		copy.padding = this.padding;
		copy.bubbleId = this.bubbleId;
		copy.bubbleColor = this.bubbleColor;
		copy.bubbleStrokeColor = this.bubbleStrokeColor;
		copy.bubbleWidthFactor = this.bubbleWidthFactor;
		copy.bubbleMirror = this.bubbleMirror;
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TextSpec textSpec = (TextSpec) o;

		if (textColor != textSpec.textColor) return false;
		if (strokeColor != textSpec.strokeColor) return false;
		if (Float.compare(textSpec.relativeStrokeWidth, relativeStrokeWidth) != 0) return false;
		if (frameResId != textSpec.frameResId) return false;
		if (textAlign != textSpec.textAlign) return false;
		if (padding != textSpec.padding) return false;
		if (bubbleId != textSpec.bubbleId) return false;
		if (bubbleColor != textSpec.bubbleColor) return false;
		if (bubbleStrokeColor != textSpec.bubbleStrokeColor) return false;
		if (Float.compare(textSpec.bubbleWidthFactor, bubbleWidthFactor) != 0) return false;
		if (bubbleMirror != textSpec.bubbleMirror) return false;
		// Null-safe string comparison: two null values are equal, and null never equals a non-null
		// value.
		if (text != null ? !text.equals(textSpec.text) : textSpec.text != null) return false;
		if (hint != null ? !hint.equals(textSpec.hint) : textSpec.hint != null) return false;
		return !(fontName != null ? !fontName.equals(textSpec.fontName) : textSpec.fontName != null);

	}

	@Override
	public int hashCode() {
		// Folds each field in with a multiplier of 31, so the same values in different fields give
		// different hashes.
		int result = text != null ? text.hashCode() : 0;
		result = 31 * result + (hint != null ? hint.hashCode() : 0);
		result = 31 * result + (fontName != null ? fontName.hashCode() : 0);
		result = 31 * result + textColor;
		result = 31 * result + strokeColor;
		// Both +0.0f and -0.0f compare equal to +0.0f here and contribute 0. equals still tells
		// them apart, which is allowed because unequal objects may share a hash.
		result = 31 * result + (relativeStrokeWidth != +0.0f ? Float.floatToIntBits(relativeStrokeWidth) : 0);
		result = 31 * result + frameResId;
		result = 31 * result + textAlign;
		result = 31 * result + padding;
		result = 31 * result + bubbleId;
		result = 31 * result + bubbleColor;
		result = 31 * result + bubbleStrokeColor;
		result = 31 * result + (bubbleWidthFactor != +0.0f ? Float.floatToIntBits(bubbleWidthFactor) : 0);
		result = 31 * result + (bubbleMirror ? 1 : 0);
		return result;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
		dest.writeString(hint);
		dest.writeString(fontName);
		dest.writeInt(textColor);
		dest.writeInt(strokeColor);
		dest.writeFloat(relativeStrokeWidth);
		dest.writeInt(frameResId);
		dest.writeInt(textAlign);
		dest.writeInt(padding);
		dest.writeInt(bubbleId);
		dest.writeInt(bubbleColor);
		dest.writeInt(bubbleStrokeColor);
		dest.writeFloat(bubbleWidthFactor);
		// Parcel here has no boolean write, so the flag travels as one byte, 1 or 0.
		dest.writeByte((byte) (bubbleMirror ? 1 : 0));
	}
}
