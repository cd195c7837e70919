/*
 * Maps the string keys used for content item types in catalog JSON to enum constants through a
 * lookup table built once when the enum loads. fromKey returns null for any unrecognised key.
 */
package com.ixneren.content.catalog;

import java.util.HashMap;
import java.util.Map;

public enum ContentType {
	STICKER ("stickers"),
	FACE_PART("faceparts"),
	SOUND("sounds"),
	FRAME("frames"),
	FONT("fonts"),
	UNKNOWN("UNKNOWN")
	;

	private String key;
	private ContentType(String key) {
		this.key = key;
	}
	
	private static Map<String, ContentType> TYPE_BY_KEY;
	
	static {
		ContentType[] types = ContentType.values();
		TYPE_BY_KEY = new HashMap<String, ContentType>(types.length);
		for (ContentType t : types) {
			TYPE_BY_KEY.put(t.key, t);
		}
	}
	
	public String getKey() {
		return key;
	}
	public static ContentType fromKey(String key) {
		return TYPE_BY_KEY.get(key);
	}
}
