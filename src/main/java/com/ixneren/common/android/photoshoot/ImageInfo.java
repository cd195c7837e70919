/*
 * Holds the metadata of one photo: where it is stored, the faces found in it, when it was taken,
 * its bucket, its location and its orientation. Only faceRects can change after construction,
 * which is how Photoshoot attaches detected faces. The no-argument constructor leaves every field
 * null or zero.
 */
package com.ixneren.common.android.photoshoot;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.util.List;

public class ImageInfo implements Proguard.Keep {

	private String imagePath;
	private List<ImageAreaOfInterest2> faceRects;
	/**
	 * The sort key Photoshoot uses to order images and derive its start and end times.
	 */
	private long dateTaken;
	private String bucketName;
	private double longitude;
	private double latitude;
	private int orientationDegrees;

	public ImageInfo() {

	}

	public ImageInfo(final String imagePath, final List<ImageAreaOfInterest2> faceRects, final long dateTaken,
					 final String bucketName, final double longitude, final double latitude, int orientationDegrees) {
		this.imagePath = imagePath;
		// The list is stored as given, so later changes made by the caller show through
		// getFaceRects.
		this.faceRects = faceRects;
		this.dateTaken = dateTaken;
		this.bucketName = bucketName;
		this.longitude = longitude;
		this.latitude = latitude;
		this.orientationDegrees = orientationDegrees;
	}

	public void setFaceRects(List<ImageAreaOfInterest2> faceRects) {
		// Replaces the whole list reference; setImageInfoFaceRects in Photoshoot reaches this
		// through an entry of its list.
		this.faceRects = faceRects;
	}

	public String getImagePath() {
		return imagePath;
	}

	public List<ImageAreaOfInterest2> getFaceRects() {
		return faceRects;
	}

	public long getDateTaken() {
		return dateTaken;
	}

	public String getBucketName() {
		return bucketName;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public int getOrientationDegrees() {
		return orientationDegrees;
	}

	@Override
	public String toString() {
		return "ImageInfo{" +
				"imagePath='" + imagePath + '\'' +
				", faceRects=" + faceRects +
				", dateTaken=" + dateTaken +
				", bucketName='" + bucketName + '\'' +
				", longitude=" + longitude +
				", latitude=" + latitude +
				", orientationDegrees=" + orientationDegrees +
				'}';
	}
}
