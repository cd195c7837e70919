/*
 * Parses a JSON asset record into an id, type, asset URI and a map of string attributes, or holds
 * the same values when they are passed in directly. fromJson is the parsing path: it returns a
 * filled Asset, or returns null after logging the input and the error when any required member is
 * missing or malformed. The getters and setters read and replace the fields directly.
 */
package com.ixneren.content.assets;

import com.ixneren.common.MultiTypeMap;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.MessageSink;
import com.ixneren.common.android.media.model.AssetUri;

import java.util.Iterator;

import org.json.JSONObject;

public class Asset {

	public static final String ATTRIBUTE_NATURAL_WIDTH = "naturalWidth";
	public static final String ATTRIBUTE_MONOCHROME = "monochrome";

	private static final String TAG = Asset.class.getSimpleName();
	
	private String id;
	private String type;
	private AssetUri assetUri;
	private MultiTypeMap attributes;
	
	/**
	 * Requires id, type, assetUri.uri and an attributes object. A missing attributes member
	 * throws, so the whole result becomes null rather than an Asset with empty attributes.
	 */
	public static Asset fromJson(String json) {
		Asset a = new Asset();
		try {
			JSONObject o = new JSONObject(json);
			
			a.id = o.getString("id");
			
			JSONObject assetUriObject = o.getJSONObject("assetUri");
			a.assetUri = AssetUri.fromString(assetUriObject.getString("uri"));

			a.type = o.getString("type");
			
			JSONObject attributesObject = o.getJSONObject("attributes");
			
			MultiTypeMap attributes = new MultiTypeMap();
			Iterator<String> iter = attributesObject.keys();
			while (iter.hasNext()){
				String k = iter.next();
				// Every value is stored as text, so a number 320 becomes "320" and true becomes
				// "true", and readers of the map get that textual form.
				attributes.put(k, String.valueOf(attributesObject.get(k)));
			}
			a.attributes = attributes;
		} catch (Throwable t) {
			MessageSink ms = Logger.getSink();
			ms.logMessage("json: " + json);
			ms.logError(t);
			Logger2.logError2(TAG, "Error parsing asset: " + t.getMessage() );
			a= null;
		}
		return a;
	}
	
	/**
	 * Package-private so that fromJson can create an empty instance and fill its fields in place.
	 */
	Asset() {
	}
	
	public Asset(String id, String type, AssetUri assetUri, MultiTypeMap attributes) {
		this.id = id;
		this.type = type;
		this.assetUri = assetUri;
		this.attributes = attributes;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public AssetUri getAssetUri() {
		return assetUri;
	}

	public void setAssetUri(AssetUri assetUri) {
		this.assetUri = assetUri;
	}

	public MultiTypeMap getAttributes() {
		return attributes;
	}

	public void setAttributes(MultiTypeMap attributes) {
		this.attributes = attributes;
	}

	public String[] getTags() {
		return attributes.getStringArray("tags");
	}
	@Override
	public String toString() {
		return String
				.format("Asset [id=%s, type=%s, assetUri=%s, attributes=%s]",
						id, type, assetUri, attributes);
	}

}
