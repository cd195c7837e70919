package com.ixneren.common.android.media.model;

/**
 * A frame content item: its id, icon and image, and the positioning info that places a photo in
 * it.
 */
public class Frame {
	private String id;
	private AssetUri iconUri;
	private AssetUri imageUri;
	private float[] positioningInfo;

	public Frame(String id, AssetUri iconUri, AssetUri imageUri, float[] positioningInfo) {
		this.id = id;
		this.iconUri = iconUri;
		this.imageUri = imageUri;
		this.positioningInfo = positioningInfo;
	}

	public String getId() {
		return id;
	}

	public AssetUri getImageUri() {
		return imageUri;
	}

	public float getPositioningInfo(int i) {
		return positioningInfo[i];
	}
}
