/*
 * Holds a crop shape as a serialized path string plus the image's center, scale and rotation, with
 * short JSON keys set by Gson's SerializedName. The path is parsed into a PathParser on the first
 * getGeneralPath call and kept in a transient field. Copies and deserialized instances therefore
 * parse again on demand.
 */
package com.ixneren.common.android.media.model;

import com.google.gson.annotations.SerializedName;
import com.ixneren.common.Proguard;
import com.ixneren.common.android.PathParser;

public class Crop implements Proguard.Keep {
	@SerializedName("path") private String serializedPath;
	@SerializedName("cx") private float imageCenterX;
	@SerializedName("cy") private float imageCenterY;
	@SerializedName("scale") private float imageScale;
	@SerializedName("rotate") private float imageRotate;

	private transient PathParser generalPath;
	
	public Crop(){
	}
	
	public Crop(String pathSting, float cx, float cy, float scale, float rotate) {
		serializedPath = pathSting;
		imageCenterX = cx;
		imageCenterY = cy;
		imageScale = scale;
		imageRotate = rotate;
	}
	
	public String getSerializedPath() {
		return serializedPath;
	}
	
	public PathParser getGeneralPath() {
		// No path means no shape, and nothing is cached.
		if (serializedPath == null) {
			return null;
		}
		
		if (generalPath != null) {
			return generalPath;
		}
		
		generalPath = PathParser.parse(serializedPath);
		return generalPath;
	}
	
	public float getImageScale() {
		return imageScale;
	}
	public float getImageCenterX() {
		return imageCenterX;
	}
	public float getImageCenterY() {
		return imageCenterY;
	}
	public float getImageRotate() {
		return imageRotate;
	}
	
	@Override
	public Crop clone() {
		Crop clone = new Crop(serializedPath, imageCenterX, imageCenterY, imageScale, imageRotate);
		return clone;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Crop)) {
			return false;
		}
		Crop o = (Crop)other;
		// Paths compare null-safely as strings. Floats compare with ==, so 0.0 equals -0.0 but NaN
		// never matches itself.
		return (serializedPath == null ? o.serializedPath == null : serializedPath.equals(o.serializedPath)) &&
			imageCenterX == o.imageCenterX &&
			imageCenterY == o.imageCenterY &&
			imageScale == o.imageScale &&
			imageRotate == o.imageRotate;
	}
	
	@Override
	public String toString() {
		// A crop with no path prints as "null 0.5,0.5 1.0 0.0".
		return serializedPath + " " + imageCenterX + "," +imageCenterY +" " + imageScale + " " + imageRotate;
	}
}
