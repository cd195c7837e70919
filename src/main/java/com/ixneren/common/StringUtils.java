package com.ixneren.common;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that turn sets and maps into strings and back: "a,b,c" and "key:value,key2:value2".
 */
public class StringUtils {

	/** The set's items separated by commas; an empty string for an empty or null set. */
	public static String setToString(Set<String> set) {
		StringBuilder b = new StringBuilder();
		if (set != null) {
			for (String s : set) {
				if (b.length() > 0) {
					b.append(',');
				}
				b.append(s);
			}
		}
		return b.toString();
	}

	/** A mutable set of the comma-separated items, or null for null or empty text. */
	public static Set<String> stringToSet(String text) {
		if (TextUtils.isNullOrEmpty(text)) {
			return null;
		}
		Set<String> set = new LinkedHashSet<String>();
		for (String s : text.split(",")) {
			if (s.trim().length() > 0) {
				set.add(s.trim());
			}
		}
		return set;
	}

	/** The map of "key:value" pairs separated by commas. */
	public static Map<String, String> parseMap(String text) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : text.split(",")) {
			int colon = pair.indexOf(':');
			if (colon > 0) {
				map.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
			}
		}
		return map;
	}
}
