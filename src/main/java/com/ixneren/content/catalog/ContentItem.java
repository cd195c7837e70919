/*
 * Describes one item of a content pack: its id, type key, asset URI, optional attributes, linked
 * packs and visibility. Items are filled in three ways: by Gson field names as part of a pack, by
 * the constructor, or by fromJson. fromJson reads only the id, type, asset URI and attributes and
 * leaves the rest at their defaults. getType turns the stored key into a ContentType and never
 * returns null.
 */
package com.ixneren.content.catalog;

import com.ixneren.common.MultiTypeMap;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.MessageSink;
import com.ixneren.common.android.media.model.AssetUri;

import java.util.Iterator;

import org.json.JSONObject;

public class ContentItem {
	private String id;
	private String type;
	private AssetUri assetUri;
	private String description;
	private MultiTypeMap attributes; // optional
	private String[] linkedPacks;
	private String contentPackId;
	private boolean hidden = false;
	
	public ContentItem() {
	}

	public ContentItem(String id, ContentType type, AssetUri assetUri, String contentPackId, MultiTypeMap attributes) {
		this.id = id;
		this.type = type.getKey();
		this.assetUri = assetUri;
		this.attributes = attributes;
		this.contentPackId = contentPackId;
	}
	
	public String getId() {
		return id;
	}

	/**
	 * A null key, or one with no matching constant, is logged as an error and yields UNKNOWN. The
	 * literal key "UNKNOWN" maps to UNKNOWN without an error.
	 */
	public ContentType getType() {
		ContentType ct = ContentType.UNKNOWN;
		if (type!=null) {
			ct = ContentType.fromKey(type);
			if (ct==null) {
				Logger.getSink().logError(new IllegalArgumentException("Bad type [" + type + "] for content item " + id));
				
				ct=ContentType.UNKNOWN;
			}
		} else {
			Logger.getSink().logError(new IllegalArgumentException("No type for content item " + id));
		}
		
		return ct;
	}

	public AssetUri getAssetUri() {
		return assetUri;
	}

	public String getDescription() {
		return description;
	}

	public String[] getLinkedPacks() {
		return linkedPacks;
	}
	
	public boolean isHidden() {
		return hidden;
	}

	public String getContentPackId() {
		return contentPackId;
	}

	public void setContentPackId(String contentPackId) {
		this.contentPackId = contentPackId;
	}

	public MultiTypeMap getAttributes() {
		// Created on first access, so callers get an empty map instead of null when no attributes
		// were given.
		if (attributes==null) {
			attributes = new MultiTypeMap();
		}
		return attributes;
	}

	@Override
	public String toString() {
		return String.format(
				"ContentItem [id=%s, type=%s, assetUri=%s, description=%s, contentPackId=%s, attributes=%s, hidden=%b]",
				id, type, assetUri, description, contentPackId, attributes, hidden);
	}

	public static ContentItem fromJson(String json) {
		ContentItem ci = new ContentItem();
		try {
			JSONObject o = new JSONObject(json);
			
			ci.id = o.getString("id");
			
			JSONObject assetUriObject = o.getJSONObject("assetUri");
			ci.assetUri = AssetUri.fromString(assetUriObject.getString("uri"));

			ci.type = o.getString("type");
			
			// isNull covers both an absent member and an explicit JSON null, so attributes are
			// optional here, unlike in Asset.
			JSONObject attributesObject = o.isNull("attributes") ? new JSONObject() : o.getJSONObject("attributes");
			
			MultiTypeMap attributes = new MultiTypeMap();
			Iterator<String> iter = attributesObject.keys();
			while (iter.hasNext()){
				String k = iter.next();
				attributes.put(k, String.valueOf(attributesObject.get(k)));
			}
			ci.attributes = attributes;
		} catch (Throwable t) {
			MessageSink ms = Logger.getSink();
			ms.logMessage("json: " + json);
			ms.logError(t);
			// Any parse failure is logged together with the raw JSON and turns the result into
			// null.
			ci= null;
		}
		return ci;
	}
	
	
}
