/*
 * Describes one photo, sticker or text item placed in a scene. Position, width and vertical scale
 * are stored as ratios and rotation in degrees, along with layer, mirroring, border, crop, filter,
 * tags and a prominentFace region. Constructors and setters pass floats through sanitizeFloat, so
 * NaN or infinity becomes a default. clone copies every field into a new instance, and equals
 * compares them field by field.
 */
package com.ixneren.common.android.media.model;

import com.ixneren.common.Proguard;
import com.ixneren.common.TextUtils;
import com.ixneren.common.geometry.Interpolator2;

import java.util.HashSet;
import java.util.Set;

/**
 * A stiker, label or photo to be placed in the scene in a specific location and layer
 */
public class Image implements Proguard.Keep {
	public static final int TYPE_PHOTO = 0;
	public static final int TYPE_STICKER = 1;
	public static final int TYPE_TEXT = 2;


	private int type;
	private float centerXRatio;
	private float centerYRatio;
	private float widthRatio;
	private float rotate;
	private boolean isMirrored;
	/**
	 * This default holds when the no-argument constructor is used; both other constructors
	 * overwrite it.
	 */
	private int layer = 5;

	private boolean isWidthRatioManual;
	private float naturalRotate;

	//the path of the image. Something like photo_uri, or an asset name
	private String filePath;

	//extra free text property
	private String extraProperties="";

	//whether to scale the y axis. 1 is no scale while 0 turns to line
	private float scaleYRatio = 1.0f;

	//the crop area for this image
	private Crop crop = null;

	/**
	 * Null means unset, which hasBorderWidthRatio and hasBorderColor report.
	 */
	private Float borderWidthRatio = null;
	private Integer borderColor = null;

	private String filterId = null;
	private String filteredPath = null;

	/**
	 * Null until a tag is added or set. equals treats a null set and an empty set as different.
	 */
	private Set<String> tags = null;

	private ImageAreaOfInterest prominentFace;

	public void setProminentFace(ImageAreaOfInterest prominentFace) {
		this.prominentFace = prominentFace;
	}

	public ImageAreaOfInterest getProminentFace() {
		return prominentFace;
	}

	/**
	 * Needed for deserialization
	 */
	public Image() {

	}

	public Image(int type, String filePath, float centerXRatio,
			float centerYRatio, float widthRatio, boolean isWidthRatioManual,
			float rotate, int layer) {
		super();
		this.type = type;
		this.filePath = filePath;
		// A non-finite center falls back to 0.5, width to 0.6 and rotation to 0. Rotation is not
		// folded into (-180, 180] here, unlike in setRotate.
		this.centerXRatio = sanitizeFloat(centerXRatio, 0.5f);
		this.centerYRatio = sanitizeFloat(centerYRatio, 0.5f);
		this.widthRatio = sanitizeFloat(widthRatio, 0.6f);
		this.isWidthRatioManual = isWidthRatioManual;
		this.rotate = sanitizeFloat(rotate, 0f);
		this.layer = layer;
	}

	public Image(int type, String filePath, int layer) {
		super();
		this.type = type;
		this.filePath = filePath;

		// Random placement: Math.random() goes through Interpolator2.remap with bounds 0.2–0.8 for
		// the center, 0.2–0.5 for width and -45–45 for rotation. isWidthRatioManual stays false.
		this.centerXRatio = Interpolator2.remap(0f, 1f, (float)Math.random(), 0.2f, 0.8f);
		this.centerYRatio = Interpolator2.remap(0f, 1f, (float)Math.random(), 0.2f, 0.8f);
		this.widthRatio = Interpolator2.remap(0f, 1f, (float)Math.random(), 0.2f, 0.5f);
		this.rotate = Interpolator2.remap(0f, 1f, (float)Math.random(), -45, 45);
		this.layer = layer;
	}

	@Override
    public Image clone() {
		// Going through the constructor sanitizes position, width and rotation again. Crop is
		// cloned and tags are copied into a new set, but prominentFace is shared with the copy.
		Image clone =  new Image(type, filePath, centerXRatio,
				centerYRatio, widthRatio, isWidthRatioManual, rotate, layer);
		clone.isMirrored = isMirrored;
		clone.borderWidthRatio = borderWidthRatio;
		clone.borderColor = borderColor;
		clone.extraProperties = extraProperties;
		if (crop != null) {
			clone.crop = crop.clone();
		}
		clone.filterId = filterId;
		clone.filteredPath = filteredPath;
		clone.naturalRotate = naturalRotate;

		if (tags != null) {
			clone.tags = new HashSet<>(tags);
		}

		clone.prominentFace = prominentFace;
		clone.scaleYRatio = scaleYRatio;

		return clone;
	}

	public int getType() {
		return type;
	}
	public String getPath() {
		return filePath;
	}

	public void setPath(String path) {
		this.filePath = path;
	}

	public String getFilterId() {
		return filterId;
	}

	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}

	public String getFilteredPath() {
		return filteredPath;
	}

	/**
	 * Returns the live set, or null until addTag or setTags provides one.
	 */
	public Set<String> getTags() {
		return tags;
	}

	public String getEffectivePath() {
		// The filtered version wins when one exists; otherwise the original path is used.
		return filteredPath != null ? filteredPath : filePath;
	}

	public void setFilteredPath(String filteredPath) {
		this.filteredPath = filteredPath;
	}

	public void setTags(Set<String> tags) {
		this.tags = tags;
	}

	public int getLayer() {
		return layer;
	}
	public float getCenterXRatio() {
		return centerXRatio;
	}
	public float getCenterYRatio() {
		return centerYRatio;
	}
	public float getRotate() {
		return rotate;
	}

	public float getNaturalRotate() {
    	return naturalRotate;
    }
	public float getWidthRatio() {
		return widthRatio;
	}

	public boolean isWidthRatioManual() {
    	return isWidthRatioManual;
    }
	
	public String getExtraProperties() {
		return extraProperties;
	}
	
	public void setExtraProperties(String extraProperties) {
		this.extraProperties = extraProperties;
	}
	
	public void setCenterXRatio(float centerXRatio) {
		this.centerXRatio = sanitizeFloat(centerXRatio, 0.5f);
	}
	public void setCenterYRatio(float centerYRatio) {
		this.centerYRatio = sanitizeFloat(centerYRatio, 0.5f);
	}

	public void setRotate(float rotate) {
		this.rotate = sanitizeFloat(rotate, 0f);

		// Java's % keeps the sign, so the result is folded into (-180, 180]: 370 gives 10, 190
		// gives -170, -190 gives 170, and -180 gives 180.
		this.rotate = this.rotate %360;
		if (this.rotate > 180) {
			this.rotate -= 360;
		} else if (this.rotate <= -180) {
			this.rotate += 360;
		}
	}

	public void setNaturalRotate(float naturalRotate) {
    	// Kept as given apart from NaN and infinity, without the folding into (-180, 180] that
    	// setRotate does.
    	this.naturalRotate = sanitizeFloat(naturalRotate, 0f);
    }
	public void setWidthRatio(float widthRatio, boolean isWidthRatioManual) {
		// A NaN or infinite width falls back to 0.5 here.
		this.widthRatio = sanitizeFloat(widthRatio, 0.5f);
    	this.isWidthRatioManual = isWidthRatioManual;
    }

	public boolean isMirrored() {
		return isMirrored;
	}

	public void setMirrored(boolean isMirrored) {
		this.isMirrored = isMirrored;
	}
	
	public Integer getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Integer borderColor) {
		this.borderColor = borderColor;
	}

	public Float getBorderWidthRatio() {
		return borderWidthRatio;
	}

	public void setBorderWidthRatio(Float borderWidthRatio) {
		this.borderWidthRatio = borderWidthRatio;
	}

	public boolean hasBorderWidthRatio() {
		return this.borderWidthRatio != null;
	}

	public boolean hasBorderColor() {
		return this.borderColor != null;
	}
	
	public Crop getCrop() {
		return crop;
	}
	
	public void setCrop(Crop crop) {
		this.crop = crop;
	}
	
	public boolean hasCrop() {
		return this.crop != null;
	}

	public float getScaleYRatio() {
		return scaleYRatio;
	}

	public void setScaleYRatio(float scaleYRatio) {
		this.scaleYRatio = sanitizeFloat(scaleYRatio, 1f);
	}

	@Override
	public boolean equals(Object oOther) {
		if (!(oOther instanceof Image)) {
			return false;
		}

		Image other = (Image)oOther;

		// naturalRotate and isWidthRatioManual are not compared. Nullable fields count as equal
		// when both are null, and floats use ==, so NaN never matches.
		return type==other.type &&
			filePath.equals(other.filePath) &&
			extraProperties.equals(other.extraProperties) &&
			centerXRatio == other.centerXRatio &&
			centerYRatio == other.centerYRatio &&
			rotate == other.rotate &&
			widthRatio == other.widthRatio &&
			scaleYRatio == other.scaleYRatio &&
			isMirrored == other.isMirrored &&
			((borderWidthRatio == null && other.borderWidthRatio == null) || (borderWidthRatio != null && other.borderWidthRatio != null && borderWidthRatio.equals(other.borderWidthRatio))) &&
			((borderColor == null && other.borderColor == null) || (borderColor != null && other.borderColor != null && borderColor.equals(other.borderColor))) &&
			layer == other.layer &&
			((crop == null && other.crop == null) || crop != null && other.crop != null && crop.equals(other.crop))&&
			TextUtils.equalsNullSafe(filterId, other.filterId) &&
			TextUtils.equalsNullSafe(filteredPath,  other.filteredPath) &&
			((prominentFace == null && other.prominentFace == null) || (prominentFace != null && other.prominentFace != null && prominentFace.equals(other.prominentFace)))&&
			((tags == null && other.tags == null) || (tags != null && other.tags != null && tags.equals(other.tags))
		)
			;

	}

	public boolean hasTag(String tag) {
    	// Returns false when there are no tags yet or tag is null, instead of querying a missing
    	// set.
    	return tags != null && tag!= null && tags.contains(tag);
    }



	/**
	 * add a tag to the image tag list
	 * @param tag
	 */
	public void addTag(String tag) {
    	// The set is created on first use, so images without tags keep a null tags field.
    	if (tags==null) {
			tags = new HashSet<>();
		}
		tags.add(tag);
    }

	/**
	 * Only NaN and infinities are replaced. Finite values of any size pass through, so a width
	 * ratio of -3 is kept.
	 */
	private static final float sanitizeFloat(float value, float defaultValue) {
		if ( Float.isInfinite(value)||Float.isNaN(value)) {
			return defaultValue;
		}

		return value;
	}
}
