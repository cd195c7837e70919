package com.ixneren.common.android.media.model;

import android.content.Context;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.Logger2;

public class AssetUri {
	private static final String PREFIX_EXTERNAL = "external://";
	private static final String PREFIX_RESOUCE_DRAWABLE = "drawable://";
	private static final String PREFIX_RESOUCE_RAW = "raw://";
	private static final String PREFIX_DEPRECATED = "res://";
	

	private String uri;
	/**
	 * Transient, so only uri is serialized. 0 means not yet resolved, and because getIdentifier
	 * also returns 0 for an unknown name, a failed lookup is retried on every call.
	 */
	private transient int cachedResourceId;
	
	private AssetUri() {
	}
	
	public static AssetUri fromDrawable(String assetName) {
		return new AssetUri(PREFIX_RESOUCE_DRAWABLE + assetName);
	}
	
	public static AssetUri fromRaw(String assetName) {
		return new AssetUri(PREFIX_RESOUCE_RAW + assetName);
	}
	
	public static AssetUri fromExternal(String fileName) {
		return new AssetUri(PREFIX_EXTERNAL + fileName);
	}

	public static AssetUri fromString(String assetUriString) {
		return new AssetUri(assetUriString);
	}
	
	public boolean isFromResources() {
		return uri.startsWith(PREFIX_RESOUCE_DRAWABLE) || uri.startsWith(PREFIX_RESOUCE_RAW) || uri.startsWith(PREFIX_DEPRECATED);
	}
	
	public boolean isExternal() {
		return uri.startsWith(PREFIX_EXTERNAL);
	}
	
	private AssetUri(String assetUriString) {
		uri = assetUriString;
	}
	
	public int getResourceId(Context context) {
		if (cachedResourceId != 0) {
			return cachedResourceId;
		}
		
		if (!isFromResources()) {
			return 0;
		}
		
		String resourceType;
		if (uri.startsWith(PREFIX_RESOUCE_DRAWABLE) || uri.startsWith(PREFIX_DEPRECATED)) {
			resourceType= "drawable";
		} else {
			resourceType = "raw";
		}
		
		cachedResourceId = context.getResources().getIdentifier(getName(), resourceType, ActivityViews.getPackageName(context));
		
		return cachedResourceId;
	}
	
	public String getName() {
		return uri.substring(uri.indexOf("://")+3);
	}

	
	public static AssetUri fromAssetUriString(String assetUriRepresentation) {
		Logger2.logIfEnabled(assetUriRepresentation.contains("://"), "Not a legal uri representation: " + assetUriRepresentation);
		
		AssetUri r = new AssetUri();
		r.uri = assetUriRepresentation;
		
		return r;
	}
	
	public String toString() {
		return uri;
	}
}
